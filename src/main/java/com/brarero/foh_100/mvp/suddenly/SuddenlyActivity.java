/*
 * Runs rogue ONU detection and shows its state. The handler answers a connected status by sending
 * a RogueOnuSignal, then reacts to rogue read replies, LOID replies and card info. Rogue replies
 * update the topology view, the warning layout and the error count text, and empty the user list;
 * LOID replies rebuild that list one entry at a time. A card temperature over 80 raises a warning
 * dialog. Leaving via back or home sends close and finishes after a 2-second wait, while a rogue
 * reply with operation type 5 finishes at once.
 */
package com.brarero.foh_100.mvp.suddenly;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarero.foh_100.MyApplication;
import com.brarero.foh_100.R;
import com.brarero.foh_100.ui.common.CommonPatternAdapter;
import com.brarero.foh_100.widget.OLTONUView;
import com.brarero.foh_100.widget.test.PonTopologyView;
import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.service.FunctionEnum;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.GetLoidReply;
import com.brarero.sdk.service.command.reply.RogueOnuReadReply;
import com.brarero.sdk.service.command.signal.RogueOnuSignal;
import com.brarero.sdk.service.serviceread.FunctionReadMsg;
import com.brarero.sdk.service.servicesend.GetConnectStatusSendMsg;
import com.brarero.sdk.util.CalculationUtil;
import com.brarero.sdk.util.LogcatUtil;

import java.util.ArrayList;
import java.util.List;

public class SuddenlyActivity extends AppCompatActivity {

    /**
     * Picks the operation code sent on connect: 5 when true, 3 when false; it starts false.
     */
    private boolean isExit = false;

    private ProgressDialog progressDialog;

    private RecyclerView recyclerView;
    private CommonPatternAdapter adapter;


    private ConstraintLayout constraintLayout;

    private OLTONUView oltonuView;

    private PonTopologyView ponTopologyView;

    private TextView textView;

    /**
     * Passed to each RogueOnuSignal via setType.
     */
    private int type = 2;

    /**
     * count counts consecutive high error readings and count2 counts low readings since its last
     * reset; both drive the rogue decision in mode 0.
     */
    private int count;
    private int count2;

    private List<UserInfo> userInfos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suddenly_activity);

        constraintLayout = (ConstraintLayout) findViewById(R.id.linearLayout);

        oltonuView = (OLTONUView) findViewById(R.id.suddenly_olt);
        oltonuView.setType(1);

        ponTopologyView = (PonTopologyView) findViewById(R.id.ponTopologyView);
        ponTopologyView.setLineLeftOrRight(PonTopologyView.LINE_RIGHT);
        ponTopologyView.setONUMode(PonTopologyView.ONU_OFF_LINE);

        recyclerView = (RecyclerView) findViewById(R.id.suddenly_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        textView = (TextView) findViewById(R.id.suddenly_show);

        adapter = new CommonPatternAdapter(userInfos);
        recyclerView.setAdapter(adapter);
        ServiceEngine.getServiceEngine().addHandler(handler);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            close();
        }
        // Every menu item is reported as handled; only home triggers the exit.
        return true;
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogcatUtil.d("..............................................");

            // Only a connected status sends the signal; a disconnected one falls through and does
            // nothing.
            if (msg.obj instanceof GetConnectStatusSendMsg) {
                if (((GetConnectStatusSendMsg) msg.obj).isConnect) {
                    RogueOnuSignal signal = new RogueOnuSignal(isExit ? 5 : 3);
                    signal.setType(type);
                    ServiceEngine.getServiceEngine().sendDataToService(signal);
                    return;
                }
            } else if (msg.obj instanceof RogueOnuReadReply) {
                RogueOnuReadReply rogueOnuReadReply = (RogueOnuReadReply) msg.obj;
                LogcatUtil.d("流氓猫操作类型" + rogueOnuReadReply.operationType);
                if (rogueOnuReadReply.operationType == 4) {
                    LogcatUtil.d("是否有流氓猫？" + rogueOnuReadReply.isRogue + " " + rogueOnuReadReply.messageSonType);


                    // The error count comes from the reply's byte array via CalculationUtil and is
                    // shown in textView in both branches below.
                    int i = CalculationUtil.byteArrayToInt(rogueOnuReadReply.byteErrNum);
                    // In mode 0 the rogue state is debounced on the error count: for readings 12,
                    // 15 count reaches 2 and rogue is shown; for readings 5, 12, 4 count2 reaches
                    // 2 and online is shown.
                    if (MyApplication.getMyApplication().getPonMode() == 0) {
                        if (i > 10) {
                            count++;
                        } else {
                            count2++;
                            count = 0;
                        }
                        // count is not reset here, so further high readings keep the rogue state
                        // on each reply.
                        if (count > 1) {
                            count2 = 0;
                            ponTopologyView.setONUMode(PonTopologyView.ONU_ROGUE);
                            LogcatUtil.d("有流氓猫");
                            constraintLayout.setVisibility(View.VISIBLE);
                        }
                        if (count2 > 1) {
                            count2 = 0;
                            ponTopologyView.setONUMode(PonTopologyView.ONU_ON_LINE);
                            constraintLayout.setVisibility(View.GONE);
                        }
                        textView.setText("" + i);
                    } else {
                        //该显示显示，该隐藏隐藏
                        if (rogueOnuReadReply.isRogue == 1) {
                            constraintLayout.setVisibility(View.VISIBLE);
                        } else {
                            constraintLayout.setVisibility(View.GONE);
                        }
                        textView.setText("" + i);
                    }


                    // Each operation type 4 reply empties the user list, so the LOID entries shown
                    // are only those received since the last rogue reading.
                    if (userInfos != null) {
                        userInfos.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                } else if (rogueOnuReadReply.operationType == 5) {
                    finish();
                }
            } else if (msg.obj instanceof GetLoidReply) {
                final GetLoidReply loidReply = (GetLoidReply) msg.obj;
                LogcatUtil.d(loidReply.toString());
                if (loidReply.isSuccess()) {
                    // A total of 0 means no users, so the list is emptied instead of adding an
                    // entry.
                    if (loidReply.loidTotal == 0) {
                        userInfos.clear();
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    //判断，如果没有该用户信息，则添加
                    synchronized (this) {
                        UserInfo userInfo = new UserInfo(loidReply);
                        boolean flag = true;
                        for (UserInfo userInfo1 : userInfos) {
                            if (userInfo1.equals(userInfo)) {
                                flag = false;
                                break;
                            }
                        }
                        if (flag) {
                            userInfos.add(userInfo);
                        }
                        // The adapter is refreshed only when the last index arrives, and a first
                        // complete list moves an offline ONU to online.
                        if (loidReply.loidTotal == loidReply.loidIndex) {
                            if (ponTopologyView.getONUMODE() == PonTopologyView.ONU_OFF_LINE) {
                                ponTopologyView.setONUMode(PonTopologyView.ONU_ON_LINE);
                            }


                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    LogcatUtil.d("获取失败");
                }
            } else if (msg.obj instanceof GetCardInfoReply) {
                //温度回传
                GetCardInfoReply reply = (GetCardInfoReply) msg.obj;
                // Any reading above 80 either opens the warning or updates the text of the open
                // one.
                if (reply.getCardTemperatureValue() > 80) {
                    showProgressDialog(reply.getCardTemperatureValue());
                }
            }
        }
    };

    private void close() {

        LogcatUtil.d("正在退出流氓猫");


        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("正在退出流氓猫检测");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Waits 2 seconds after sending close before finishing, with a blocking dialog meanwhile;
        // onDestroy removes this runnable if the activity is destroyed first.
        ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.close));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);


    }

    private AlertDialog.Builder builder;
    private TextView temperatureTV;

    /**
     * The builder doubles as a flag for an open warning: while it is set, new readings only
     * rewrite temperatureTV, and pressing cancel clears it so the next reading over 80 builds and
     * shows a new dialog.
     */
    public void showProgressDialog(double temperature) {

        if (builder == null) {
            LogcatUtil.d("build为空");
            temperatureTV = new TextView(this);
            temperatureTV.setText("温度过高，请关闭设备！ 当前温度：" + temperature);
            temperatureTV.setGravity(Gravity.CENTER);

            builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setView(temperatureTV);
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
            temperatureTV.setText("温度过高，请关闭设备！ 当前温度：" + temperature + "℃");
        }
        LogcatUtil.d(temperature);
    }
}
