/*
 * Flashes a firmware file picked from local storage. The select button opens a file picker rooted
 * at a firmware folder on external storage, and onActivityResult stores the pick in path. The
 * upgrade button asks DeviceUpgradeOperation to enter upgrade mode; on success, upgradeFirmware
 * streams path through BluetoothEngine on a new thread, and status and progress reach the views
 * via runOnUiThread. path stays null until a file is picked, and isUpgrade blocks overlapping
 * runs.
 */
package com.brarero.foh_100.ui.upgrade;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.king.fileselector.FileSelector;
import com.brarero.foh_100.BaseActivity;
import com.brarero.foh_100.R;
import com.brarero.foh_100.util.DialogUtil;
import com.brarero.sdk.bluetooth.BluetoothEngine;
import com.brarero.sdk.operation.DeviceUpgradeOperation;
import com.brarero.sdk.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;

public class UpgradeActivity extends BaseActivity {

    String path;

    TextView tv_path;
    ProgressBar progressBar;
    TextView tv_progress;

    TextView tv_log;

    /**
     * Set on the main thread when a run starts, and cleared by sendFinish or onFail on the
     * callback thread.
     */
    boolean isUpgrade  = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initView();
    }


    void initView(){
        tv_path = (TextView) this.findViewById(R.id.tv_path);
        progressBar = (ProgressBar) this.findViewById(R.id.pb_progress);
        tv_progress = (TextView) this.findViewById(R.id.tv_progress);
        tv_log = (TextView) this.findViewById(R.id.tv_log);

        this.findViewById(R.id.bt_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileSelector.Builder builder = new FileSelector.Builder(UpgradeActivity.this);
                // Created on first use so the picker has a root folder to open.
                String saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sampleco/firmware/";
                File saveFile = new File(saveDir);
                if (!saveFile.exists()){
                    saveFile.mkdirs();
                }
                Intent intent = builder.setFileRoot(saveDir)
                        .setIsMultiple(false).getIntent();
                // Request code 100 is the value onActivityResult matches to recognise this
                // picker's result.
                startActivityForResult(intent, 100);
            }
        });
        this.findViewById(R.id.bt_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UpgradeActivity.this, DownloadActivity.class);
                startActivity(intent);
            }
        });

        this.findViewById(R.id.bt_upgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpgradeActivity.this.showProgressDialog("进入固件升级模式...", false);
                // Flashing starts only after the device reports upgrade mode. Failure codes 1 and
                // 2 get their own messages, and other codes only close the dialog.
                DeviceUpgradeOperation.getInstance().openUpgradeMode(new DeviceUpgradeOperation.EnterUpgradeCallBack() {
                    @Override
                    public void onSuccess() {
                        dissProgressDialog();
                        upgradeFirmware();
                    }

                    @Override
                    public void onFaile(int code, String message) {
                        dissProgressDialog();
                        if (code == 1) {
                            ToastUtil.getInstance().toastShowL("进入固件模式失败，请确认设备是否支持蓝牙升级");
                        } else if (code == 2) {
                            DialogUtil.showTipUpgradeDialog(UpgradeActivity.this, "请插入USB供电后，才能进行固件升级", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                    @Override
                    public void bluetoothDisconnect() {
                        dissProgressDialog();
                        ToastUtil.getInstance().toastShowL("蓝牙未连接");
                    }
                });
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves any earlier path and label unchanged.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case 100:
                if (data != null) {

                    ArrayList<String> fileList = data.getStringArrayListExtra("file_path_list");
                    path = fileList.get(0).replace("file://","");
                    tv_path.setText(fileList.get(0));
                }
                break;
        }
    }

    // 固件升级
    private void upgradeFirmware(){
        // Ignores the request while a run is active; isUpgrade is reset by sendFinish or onFail.
        if(isUpgrade) return;

        isUpgrade = true;

        // The transfer runs on a new thread, so the callbacks may arrive off the main thread. That
        // is why every view change below goes through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothEngine.getBluetoothEngine().updateFirmWare(path, new BluetoothEngine.UpgradeCallBack() {
                    @Override
                    public void startConnect() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_log.setText(getResources().getString(R.string.tip_connecting));
                            }
                        });
                    }

                    @Override
                    public void startSend() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_log.setText(getResources().getString(R.string.tip_start_send));
                            }
                        });
                    }

                    @Override
                    public void sendProgress( final int progress) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_log.setText(getResources().getString(R.string.tip_send_file));
                            }
                        });
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(progress);
                                tv_progress.setText(progress+"%");
                            }
                        });

                    }

                    @Override
                    public void sendFinish() {
                        // Cleared on the callback thread before the UI updates are posted, so a
                        // new run can be started at once.
                        isUpgrade = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_log.setText(getResources().getString(R.string.tip_send_completed));
                            }
                        });
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(100);
                                tv_progress.setText("100%");
                            }
                        });
                    }

                    @Override
                    public void onFail(final String message) {
                        isUpgrade = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_log.setText(message);
                            }
                        });
                    }
                    @Override
                    public void bluetoothDisconnect() {
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the upgrade operation listens to every reply while it exists: released with the screen
        DeviceUpgradeOperation.getInstance().close();
    }
}
