package com.brarero.foh_100.mvp.always;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brarero.foh_100.R;
import com.brarero.foh_100.widget.AlwaysGlowingView;
import com.brarero.sdk.service.FunctionEnum;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.RogueOnuReadReply;
import com.brarero.sdk.service.serviceread.FunctionReadMsg;
import com.brarero.sdk.util.CalculationUtil;

/**
 * Rogue-ONU check of modes 1 (extra "type" 0: unregistered ONUs) and 2 ("type" 1: registered,
 * before the splitter): the error count of each reading and whether the tester reports a rogue
 * ONU. Leaving closes the mode on the device.
 */
public class AlwaysActivity extends AppCompatActivity {
    private AlwaysGlowingView glowingView;
    private TextView textView;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!(msg.obj instanceof RogueOnuReadReply)) {
                return;
            }
            RogueOnuReadReply reply = (RogueOnuReadReply) msg.obj;
            if (reply.operationType == 4) {
                textView.setText(String.valueOf(CalculationUtil.byteArrayToInt(reply.byteErrNum)));
                glowingView.show(reply.isRogue == 1);
            } else if (reply.operationType == 5) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.always_activity);
        setTitle(getIntent().getIntExtra("type", 0) == 0 ? R.string.rogue_mode1 : R.string.rogue_mode2);
        glowingView = findViewById(R.id.always_glowing_view);
        textView = findViewById(R.id.always_show);
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    @Override
    public void onBackPressed() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.rogue_exit));
        progressDialog.setCancelable(false);
        progressDialog.show();
        ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.close));
        handler.postDelayed(this::finish, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }
}
