/*
 * A manual test screen for QingCheckApi. The power-on button sets isStart and calls
 * qingCheckPowerOn with a callback. That callback shows the check state with its text and toasts
 * power-on results. The two start buttons and the power-off button refuse to act until isStart is
 * true. When allowed, they show a progress dialog, and the callback dismisses it on the UI thread.
 * Power-off shows the dialog and clears isStart, so the start buttons ask for power-on again.
 */
package com.brarero.foh_100.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brarero.foh_100.R;
import com.brarero.sdk.QingCheckApi;
import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.util.ToastUtil;

public class QingTestActivity extends AppCompatActivity {

    Button btn_poweron;
    Button btn_start;
    Button btn_start1;
    Button btn_poweroff;
    /**
     * Gates the start and power-off buttons; it becomes true as soon as power-on is tapped,
     * regardless of what onRevState later reports.
     */
    boolean isStart = false;
    TextView tv_text;
    /**
     * Null until showDialog first runs, which is why both callbacks check it before dismissing.
     */
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qing_test);
        initView();
    }

    private void initView() {
        tv_text = findViewById(R.id.tv_text);
        btn_poweron = findViewById(R.id.btn_poweron);
        btn_poweron.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStart = true;
                QingCheckApi.getInstance().qingCheckPowerOn(new QingCheckApi.QingCheckResultCallback() {
                    @Override
                    public void onRevQingChececkState(int state, UserInfo userInfo) {
                        // Shows the raw state code on one line and the text from getState on the
                        // next.
                        tv_text.setText("state="+state +"\n"+getState(state));
                        if (progressDialog != null) {
                            // The dismiss is posted with runOnUiThread so it runs on the main
                            // thread whatever thread delivers the callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                }
                            });
                        }
                    }
                    @Override
                    public void onRevState(int state, String stateDetail) {
                        // Only a successful power-on gets the fixed success text. Every other code,
                        // the timeout included, shows the stateDetail passed by the callback.
                        if (state == QingCheckApi.STATE_QINGCHECK_POWERON_SUCCESS) {
                            ToastUtil.getInstance().toastShowL("清查上电成功");
                        } else if (state == QingCheckApi.STATE_QINGCHECK_TIMEOUT_EXIT) {
                            ToastUtil.getInstance().toastShowL(stateDetail);
                        } else {
                            ToastUtil.getInstance().toastShowL(stateDetail);
                        }
                        if (progressDialog != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                }
                            });
                        }
                    }
                });
            }
        });
        btn_start = findViewById(R.id.btn_start);
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isStart) {
                    ToastUtil.getInstance().toastShowL("请先上电");
                    return;
                }
                showDialog();
                // Both start buttons show the dialog first, so the callback's dismiss has a dialog
                // to close.
                QingCheckApi.getInstance().singleStartQingCheck();
            }
        });
        btn_start1 = findViewById(R.id.btn_start1);
        btn_start1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isStart) {
                    ToastUtil.getInstance().toastShowL("请先上电");
                    return;
                }
                showDialog();
                QingCheckApi.getInstance().startQingCheck();
            }
        });
        btn_poweroff = findViewById(R.id.btn_poweroff);
        btn_poweroff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isStart) {
                    ToastUtil.getInstance().toastShowL("请先上电");
                    return;
                }
                showDialog();
                // Clearing the flag makes the next start or power-off tap show the power-on prompt
                // again.
                isStart = false;
            }
        });
    }

    /**
     * Builds a new non-cancelable dialog each call and overwrites progressDialog; the Cancel
     * button's listener is empty, so pressing it only closes the dialog.
     */
    public void showDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.tips));
        progressDialog.setMessage("清查中");
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {

            }
        });
        progressDialog.show();
    }

    /**
     * Maps a check state code to fixed text: 0, 1, 2, 3, 5 and 7 get their own strings, 4 and 6
     * keep the initial default text, and any other code, for example 9, returns an empty string.
     */
    private String getState(int state) {
        String s = "未上电";
        switch (state) {
            case 4:
                break;
            case 1:
                s = "OLT断纤和未上电";
                break;
            case 5:
                s = "无光猫";
                break;
            case 7:
                s = "无光猫和OLT断纤";
                break;
            case 2:
                s = "在线";
                break;
            case 3:
                s = "长发光";
                break;
            case 6:
                break;
            case 0:
                s = "请重新测试";
                break;
            default:
                s = "";
                break;
        }
        return s;
    }
}
