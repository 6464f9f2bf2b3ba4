/*
 * Lets the user switch the card between GPON and EPON and shows which mode it reports. On create,
 * the activity registers its handler with ServiceEngine and asks for card info. Each
 * GetCardInfoReply updates the label, the button text, the local ponMode field and the mode stored
 * in MyApplication. Pressing the button shows a blocking dialog, sends close, then repeats the
 * mode-set signal on a background thread, and after 8 seconds asks for card info again. A reply
 * with a changed mode, a successful SetPonModelReply (after 6 s) or the 8-second timer can each
 * close the dialog.
 */
package com.brarero.foh_100.mvp.ponmode;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brarero.foh_100.MyApplication;
import com.brarero.foh_100.R;
import com.brarero.sdk.service.FunctionEnum;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.SetPonModelReply;
import com.brarero.sdk.service.command.signal.SetPonModeRequestSignal;
import com.brarero.sdk.service.serviceread.FunctionReadMsg;
import com.brarero.sdk.util.ToastUtil;

public class SetPonModeActivity extends AppCompatActivity {

    //用于显示ponMode
    private TextView showPonModeTV;
    private Button setPonModeBtn;

    //用于pon模式改变时的Notify
    private Object ponModeLock = new Object();
    /**
     * Last mode read from a GetCardInfoReply, with 0 shown as GPON and anything else as EPON; it
     * is -1 until the first reply, so that reply always counts as a change.
     */
    private int ponMode = -1;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pon_mode_activity);

        ServiceEngine.getServiceEngine().addHandler(handler);
        //读取GPON/EPON
        ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.getCardInfo));

        showPonModeTV = (TextView) findViewById(R.id.pon_mode_show);
        setPonModeBtn = (Button) findViewById(R.id.pon_mode_set);
        setPonModeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示蒙版,重启提示窗口
                progressDialog = new ProgressDialog(SetPonModeActivity.this);
                progressDialog.setTitle(getString(R.string.tips));
                String tip;
                // The tip names the target mode: a card now in mode 0 (GPON) is being switched to
                // EPON.
                if (ponMode == 0) {
                    tip = getString(R.string.tip_epon_wait);
                } else {
                    tip = getString(R.string.tip_gpon_wait);
                }
                progressDialog.setMessage(tip);
                progressDialog.setCancelable(false);
                progressDialog.show();

                final int ponModel;
                // The target byte is the opposite of the mode stored in MyApplication, which the
                // handler keeps equal to ponMode: 0 gives 0x01 and any other value gives 0x00.
                if (MyApplication.getMyApplication().getPonMode() == 0) {
                    ponModel = 0x01;
                } else {
                    ponModel = 0x00;
                }

                //设置模式
                ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.close));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Sends the same request 100 times, 10 ms apart, so for about one second,
                        // off the main thread so the sleeps do not block the UI.
                        for (int i = 0; i < 100; i++) {
                            ServiceEngine.getServiceEngine().sendDataToService(new SetPonModeRequestSignal((byte) ponModel));
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();

                // After 8 seconds the card info is read again so the labels show the mode the card
                // ended up in, and the dialog is closed even if no reply arrived.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.getCardInfo));
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }, 8000);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending 8-second and 6-second runnables so they do not touch the dialog after
        // the activity is gone.
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.obj instanceof GetCardInfoReply) {
                GetCardInfoReply getCardInfoReply = (GetCardInfoReply) msg.obj;
                // A reply whose mode differs from the last known one closes the waiting dialog
                // early, without waiting for the timer.
                if (ponMode != getCardInfoReply.gponMode && progressDialog != null) {
                    progressDialog.dismiss();
                }
                MyApplication.getMyApplication().setPonMode(getCardInfoReply.gponMode);
                ponMode = getCardInfoReply.gponMode;

                if (getCardInfoReply.gponMode == 0) {
                    showPonModeTV.setText(getString(R.string.pon_type_now) + "GPON");
                    setPonModeBtn.setText(getString(R.string.pon_click_epon));
                } else {
                    showPonModeTV.setText(getString(R.string.pon_type_now) + "EPON");
                    setPonModeBtn.setText(getString(R.string.pon_click_gpon));
                }
                //用于通知
                synchronized (ponModeLock) {
                    ponModeLock.notify();
                }
            } else if (msg.obj instanceof SetPonModelReply) {
                //收到setPonModelReply，根据结果提示
                if (((SetPonModelReply) msg.obj).isSuccess()) {
                    if (progressDialog != null) {
                        progressDialog.setMessage(getString(R.string.tip_success_restart));
                    }
                    // Keeps the restart message on screen for 6 seconds before closing it.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    }, 6000);
                } else {
                    ToastUtil.getInstance().toastShowS(getString(R.string.tip_pon_failed));
                }
            }
        }
    };
}
