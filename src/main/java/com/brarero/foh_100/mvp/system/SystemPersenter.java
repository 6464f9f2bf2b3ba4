/*
 * Presenter for SystemActivity. In start() it registers a Handler with ServiceEngine, forwards to
 * the view only those GetCardInfoReply messages whose voaFlag is 0x76, and in detach() drops
 * pending messages and unregisters the handler.
 */
package com.brarero.foh_100.mvp.system;

import android.os.Handler;
import android.os.Message;

import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.signal.GetCardInfoSignal;

public class SystemPersenter implements SystemContract.Persenter {

    private SystemContract.View view;
    private int flag = 100;

    public SystemPersenter(SystemContract.View view) {
        this.view = view;
        // Hands itself to the view, so creating this object is enough to bind the two.
        view.setPersenter(this);
    }

    @Override
    public void start() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    @Override
    public void detach() {
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof GetCardInfoReply) {
                // Replies with any other voaFlag are ignored, as are messages whose obj is not a
                // GetCardInfoReply.
                if (((GetCardInfoReply) msg.obj).voaFlag == 0x76) {
                    view.showData((GetCardInfoReply) msg.obj);
                }
            }
        }
    };

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Each run sends an empty message, requests card info and reposts itself 5000 ms
            // later; detach's removeCallbacksAndMessages ends such a loop.
            handler.sendEmptyMessage(flag);
            ServiceEngine.getServiceEngine().sendDataToService(new GetCardInfoSignal());
            //传入刷新的间隔时间
            handler.postDelayed(this, 5000);
        }
    };

}
