/*
 * Polls one measuring point through a repeating chain of replies that are delivered to handler:
 * optical power, then ONU RSSI, then card information, then optical power again two seconds later
 * while isRun holds. onCreate registers handler with ServiceEngine and starts the chain. Each
 * completed stage cancels its pending retry runnable, resets the shared count and posts the next
 * stage's retry runnable 1.5 seconds later; the retry runnables only count and log. A card
 * temperature above 80 raises a warning dialog, and a disconnect message or onDestroy clears isRun
 * so the chain stops re-arming.
 */
package com.brarero.foh_100.mvp.point;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.brarero.foh_100.R;
import com.brarero.foh_100.widget.MeasuringPointView;
import com.brarero.foh_100.widget.test.PonTopology2View;
import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.GetOnuRssiReply;
import com.brarero.sdk.service.command.reply.GetOpticalModuleinfoReply;
import com.brarero.sdk.service.servicesend.DisConnectSendMsg;
import com.brarero.sdk.util.LogcatUtil;
import com.brarero.sdk.util.ToastUtil;

public class MeasuringPointActivity extends AppCompatActivity {
    private TextView test;
    private MeasuringPointView measuringPointView;
    private PonTopology2View ponTopology2View;
    private UserInfo userInfo;
    /**
     * Created on the main thread during construction, so it runs on the main looper; the replies
     * in msg.obj arrive here once onCreate has registered it with ServiceEngine.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof GetOpticalModuleinfoReply) {
                GetOpticalModuleinfoReply reply = (GetOpticalModuleinfoReply) msg.obj;
                if (reply.isSuccess()) {
                    // Only a successful reply with flag -1 shows the powers and moves the chain
                    // on; any other successful reply is only kept in tempReply.
                    if (reply.flag == -1) {
                        // count is shared by all three stages, so it is reset whenever a stage
                        // completes, which gives the next stage a fresh budget.
                        count = 0;
                        MeasuringPointActivity.this.handler.removeCallbacks(getOpticalModuleRetry);
                        measuringPointView.showPower(reply.getOLTRXPER(), reply.getONURXPWR());
                        ponTopology2View.setPower(reply.getOLTRXPER(), reply.getONURXPWR());
                        LogcatUtil.d("-----------------------获取ONURSSI");
                        handler.postDelayed(getOnuRssiRetry, 1500);
                    }
                    tempReply = reply;
                }
            } else if (msg.obj instanceof GetOnuRssiReply) {
                GetOnuRssiReply reply = (GetOnuRssiReply) msg.obj;
                // The RSSI answer can come in several parts, and only the part whose index equals
                // the total moves on. With rssiTotal 3, parts 1 and 2 are ignored and part 3 posts
                // the card-info stage.
                if (reply.rssiTotal == reply.rssiIndex) {
                    count = 0;
                    MeasuringPointActivity.this.handler.removeCallbacks(getOnuRssiRetry);
                    LogcatUtil.d("-----------------------获取板卡信息");
                    handler.postDelayed(getCardInfoRetry, 1500);
                }
            } else if (msg.obj instanceof GetCardInfoReply) {
                GetCardInfoReply reply = (GetCardInfoReply) msg.obj;
                // Any card-info reply completes this stage; its success is not checked.
                count=0;
                MeasuringPointActivity.this.handler.removeCallbacks(getCardInfoRetry);
                // The builder stays non-null while its dialog is open, so further hot readings
                // only update the dialog's text.
                if (reply.getCardTemperatureValue() > 80) {
                    ToastUtil.getInstance().toastShowS("温度超过75了");
                    showProgressDialog(reply.getCardTemperatureValue());
                }
                // This re-arms the loop; once isRun is cleared, the chain ends after the current
                // card-info reply.
                if (isRun) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogcatUtil.d("-----------------------获取测量点光功率");
                            getOpticalModuleInfo();
                        }
                    }, 2000);
                }
            } else if (msg.obj instanceof DisConnectSendMsg) {
                // A disconnect stops re-arming, but callbacks that are already queued still run.
                isRun = false;
                handler.removeCallbacks(runnable);
            }
        }
    };
    private GetOpticalModuleinfoReply tempReply;
    /**
     * Each retry run below the limit adds one; once three runs have counted, a further run logs
     * failure instead. A completed stage resets it to 0.
     */
    private int count = 0;
    /**
     * 获取测量点光功率
     */
    private Runnable getOpticalModuleRetry = new Runnable() {
        @Override
        public void run() {
            if (count > 2) {
                LogcatUtil.d("获取测量点光功率失败");
            } else {
                count++;
            }
        }
    };
    /**
     * 获取ONURssi
     */
    private Runnable getOnuRssiRetry = new Runnable() {
        @Override
        public void run() {
            if (count > 2) {
                LogcatUtil.d("获取ONURssi失败");
            } else {
                count++;
            }
        }
    };
    /**
     * 获取板卡信息
     */
    private Runnable getCardInfoRetry = new Runnable() {
        @Override
        public void run() {
            if (count > 2) {
                LogcatUtil.d("获取ONURssi失败");
            } else {
                count++;
            }
        }
    };
    private boolean isRun = false;
    /**
     * Once started, it reposts itself every 3 seconds; a disconnect and onDestroy both remove it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            LogcatUtil.d("GetOpticalModuleInfoRequestSignal");
            handler.postDelayed(this, 3000);
        }
    };
    private TextView textView;
    private AlertDialog.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.measuring_activity);
        test = findViewById(R.id.test);
        measuringPointView = findViewById(R.id.measuring_measuring_point_view);
        ponTopology2View = findViewById(R.id.ponTopology2View);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // Without a record nothing starts: handler is not registered and no stage is posted.
            userInfo = extras != null ? extras.getParcelable("userinfo") : null;
            if (userInfo != null) {
                measuringPointView.setSize(userInfo.total);
                // More than one point puts the line on the left, one or fewer on the right.
                ponTopology2View.setLineLeftOrRight(userInfo.total > 1 ? PonTopology2View.LINE_LEFT : PonTopology2View.LINE_RIGHT);
                test.setText(userInfo.onuId + "测量点光功率");
                // Registration comes before the chain starts, so no reply sent to this screen is
                // missed.
                ServiceEngine.getServiceEngine().addHandler(handler);
                isRun = true;
                LogcatUtil.d("-----------------------获取测量点光功率");
                getOpticalModuleInfo();
            }

        }
    }

    private void getOpticalModuleInfo() {
        LogcatUtil.d("GetOpticalModuleInfoRequestSignal");
        // The retry fires after 1.5 seconds unless a flag -1 reply removes it first.
        handler.postDelayed(getOpticalModuleRetry, 1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogcatUtil.d("退出测量点界面");
        // Unregistering first stops new replies from arriving while the queue is cleared below.
        ServiceEngine.getServiceEngine().removeHandler(handler);
        isRun = false;
        handler.removeCallbacks(runnable);
        // The null token removes every queued callback and message, so no delayed stage runs after
        // the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * A null builder means no warning is showing, so one is built and shown with the current
     * temperature; otherwise only the text of the open dialog changes.
     */
    public void showProgressDialog(double temp) {
        if (builder == null) {
            LogcatUtil.d("build为空");
            textView = new TextView(this);
            textView.setText("温度过高，请关闭设备！ 当前温度：" + temp);
            textView.setGravity(Gravity.CENTER);
            builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setView(textView);
            // Not cancelable, so the dialog closes only through the button, whose handler clears
            // builder; if a back press closed it instead, builder would stay set and later
            // readings would update a hidden view.
            builder.setCancelable(false);
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    builder = null;
                }
            });
            builder.show();
        } else {
            LogcatUtil.d("build不为空");
            textView.setText("温度过高，请关闭设备！ 当前温度：" + temp + "℃");
        }
    }
}
