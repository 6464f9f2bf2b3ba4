/*
 * Shows a line card's status (temperatures, versions, MAC, IP, PON mode, PON id, VOA) and warns
 * with a dialog when the card temperature goes above 80. Values come either from a CardInfo passed
 * in the launching Intent, shown at once in onCreate, or from GetCardInfoReply messages that
 * SystemPersenter forwards through the View contract. onCreate must build the presenter before
 * calling start(), because the presenter's constructor is what assigns the persenter field.
 * onDestroy detaches it so service replies stop reaching the finished activity. Five taps on the
 * version label within three seconds open LogcatManagerActivity.
 */
package com.brarero.foh_100.mvp.system;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.brarero.foh_100.R;
import com.brarero.foh_100.mvp.logmanager.LogcatManagerActivity;
import com.brarero.sdk.data.CardInfo;
import com.brarero.sdk.service.FunctionEnum;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.serviceread.FunctionReadMsg;
import com.brarero.sdk.util.LogcatUtil;

public class SystemActivity extends AppCompatActivity implements SystemContract.View, View.OnClickListener {

    private TextView showCardTemperatureTV;//板卡温度
    private TextView showCardVersionTV;
    private TextView showCardMacTV;
    private TextView showCardIPTV;
    private TextView showCardPonTypeTv;
    private TextView showFpgaVersion;
    private TextView showPonIdTV;
    private TextView showVoaTV;
    private TextView showFpgaTV;
    private TextView showSystemVersion;

    private SystemContract.Persenter persenter;

    /**
     * Non-null only while a warning dialog built by showProgressDialog is open; its cancel button
     * sets it back to null, so a later high reading builds a new dialog instead of only updating
     * the text.
     */
    private AlertDialog.Builder builder;

    /**
     * 连击次数
     */
    static final int COUNTS = 5;
    /**
     * 连击总时间（毫秒）
     */
    static final long DURATION = 3 * 1000;
    /**
     * Uptimes of the last COUNTS taps on the version label, oldest at index 0; zeroed each time
     * the log screen is opened.
     */
    long[] mHits = new long[COUNTS];


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_activity);

        showCardTemperatureTV = (TextView) findViewById(R.id.system_show_card_tempreature_tv);
        showCardVersionTV = (TextView) findViewById(R.id.system_show_version_tv);
        showCardMacTV = (TextView) findViewById(R.id.system_show_card_mac_tv);
        showCardIPTV = (TextView) findViewById(R.id.system_show_card_ip_tv);
        showCardPonTypeTv = (TextView) findViewById(R.id.system_show_card_pon_type_tv);
        showFpgaVersion = (TextView) findViewById(R.id.system_show_fpga_version_tv);
        showSystemVersion = (TextView) findViewById(R.id.system_version);
        //app版本
        showSystemVersion.setText("V 3.3.21");
        showSystemVersion.setOnClickListener(this);
        showPonIdTV = (TextView) findViewById(R.id.system_show_pon_id_version_tv);
        showVoaTV = (TextView) findViewById(R.id.system_show_voa_version_tv);
        showFpgaTV = (TextView) findViewById(R.id.system_show_card_fpga_tv);


        //init persenter
        new SystemPersenter(this);
        // The SystemPersenter constructor just above passes itself to setPersenter, so persenter
        // is already set here; start() registers its handler for service replies.
        persenter.start();

        // Asks the service for the system function data; the answer arrives later through the
        // presenter's handler and showData(GetCardInfoReply).
        ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.system));

        // The CardInfo extra is keyed by the class's full name; when it is absent, the labels keep
        // their layout text until a reply arrives.
        CardInfo cardInfo = (CardInfo) getIntent().getSerializableExtra(CardInfo.class.getName());
        if (cardInfo != null) {
            showData(cardInfo);
        }
    }

    private void showData(CardInfo cardInfo) {
        showCardTemperatureTV.setText(cardInfo.getTemperature() + "℃");
        showCardVersionTV.setText(cardInfo.getVersion());
        showCardMacTV.setText(cardInfo.getMac());
        showCardIPTV.setText(cardInfo.getIp());
        showCardPonTypeTv.setText(cardInfo.getPonModeString());
        showFpgaVersion.setText(cardInfo.getFpgaVersion());
        showPonIdTV.setText(cardInfo.getPonId());
        showVoaTV.setText(cardInfo.getVoaVersion());
        // FPGA temperature is left unchanged when it is null or the string "-1".
        if (cardInfo.getFpgaTemperature() != null && !"-1".equals(cardInfo.getFpgaTemperature())) {
            showFpgaTV.setText(cardInfo.getFpgaTemperature() + "℃");
        }
        double temp;
        // A temperature that does not parse as a number returns early, so only the warning is
        // skipped; the labels above are already set. For example "85.5" parses to 85.5 and opens
        // the warning, while "79" does not.
        try {
            temp = Double.parseDouble(cardInfo.getTemperature());
        } catch (Exception e) {
            return;
        }
        if (temp > 80) {
            showProgressDialog(temp);
        }
    }

    @Override
    public void setPersenter(SystemContract.Persenter persenter) {
        this.persenter = persenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the presenter's pending messages and unregisters its handler from ServiceEngine.
        persenter.detach();
    }

    @Override
    public void showData(GetCardInfoReply getCardInfoReply) {
        showCardTemperatureTV.setText(getCardInfoReply.getCardTemperature() + "℃");
        showCardVersionTV.setText(getCardInfoReply.getVersion());
        showCardMacTV.setText(getCardInfoReply.getMac());
        showCardIPTV.setText(getCardInfoReply.getIP());
        showCardPonTypeTv.setText(getCardInfoReply.getPonMode());
        showFpgaVersion.setText(getCardInfoReply.getFpgaVersion());
        showPonIdTV.setText(getCardInfoReply.getPonId());
        showVoaTV.setText(getCardInfoReply.getVoaVersion());
        if (getCardInfoReply.getFpgaTemperatureValue() != -1) {
            showFpgaTV.setText(getCardInfoReply.getFpgaTemperatureValue() + "℃");
        }
        if (getCardInfoReply.getCardTemperatureValue() > 80) {
            showProgressDialog(getCardInfoReply.getCardTemperatureValue());
        }
    }

    private TextView textView;

    /**
     * The first over-limit reading builds and shows a non-cancelable dialog holding textView;
     * while builder stays non-null, later readings only rewrite textView with the new temperature.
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
            builder.setCancelable(false);
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clearing builder is what lets the next high reading open a fresh dialog.
                    builder = null;
                }
            });
            builder.show();
        } else {
            LogcatUtil.d("build不为空");
            textView.setText("温度过高，请关闭设备！ 当前温度：" + temp + "℃");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.system_version) {

            // 每次点击时，数组向前移动一位
            System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
            // 为数组最后一位赋值
            mHits[mHits.length - 1] = SystemClock.uptimeMillis();
            // The tap five back must fall within DURATION of now: taps at uptimes 10000, 10500,
            // 11000, 11500 and 12000 leave mHits[0] = 10000, which is at least 12000 - 3000, so
            // the log screen opens.
            if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {
                Intent intent = new Intent(this, LogcatManagerActivity.class);
                startActivity(intent);
                //恢复
                for (int i = 0; i < mHits.length; i++) {
                    // Zeroing means the next opening needs five new taps.
                    mHits[i] = 0;
                }
            }
        }
    }
}
