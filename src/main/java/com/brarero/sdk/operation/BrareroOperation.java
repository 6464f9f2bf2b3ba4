/*
 * Sends a PON mode request to the service and reports the outcome through one callback, using a
 * single instance that is created on the first getInstance call and registers its handler with
 * ServiceEngine. A reply carrying the card's gpon mode cancels the pending three-second timeout
 * and goes to onResult. If no such reply arrives in time, timeout() is called instead.
 */
package com.brarero.sdk.operation;

import android.os.Handler;
import android.os.Message;

import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.SetPonModelReply;
import com.brarero.sdk.service.command.signal.SetPonModeRequestSignal;

public class BrareroOperation {

    private static BrareroOperation brareroOperation;

    private SetPonCallBack setPonCallBack;

    /**
     * Each setPonStatus call sets this to 1, and the timeout only reports while it is 1.
     */
    private int type = 0;

    private BrareroOperation() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    public static BrareroOperation getInstance() {
        if (null == brareroOperation) {
            brareroOperation = new BrareroOperation();
        }
        return brareroOperation;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof GetCardInfoReply) {
                final GetCardInfoReply getCardInfoReply = (GetCardInfoReply) msg.obj;

                // The timeout is cancelled before calling back, so timeout() cannot follow a
                // result that was already delivered.
                handler.removeCallbacks(timeoutRunnable);
                setPonCallBack.onResult(getCardInfoReply.gponMode);

            } else if (msg.obj instanceof SetPonModelReply) {

                SetPonModelReply setPonModelReply = (SetPonModelReply) msg.obj;
                setPonModelReply.isSuccess();
            }
        }
    };

    /**
     * The type argument is cast to a byte, so only its low eight bits are sent. Each call replaces
     * the callback and posts another 3000 ms timeout.
     */
    public void setPonStatus(int type, SetPonCallBack setPonCallBack) {
        this.type = 1;
        this.setPonCallBack = setPonCallBack;
        ServiceEngine.getServiceEngine().sendDataToService(new SetPonModeRequestSignal((byte) type));
        handler.postDelayed(timeoutRunnable, 3000);
    }

    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {

            if (type == 1) {
                if (null != setPonCallBack) {
                    setPonCallBack.timeout();
                }

            }
        }
    };

    public interface SetPonCallBack {

        void onResult(int type);

        void timeout();
    }
}
