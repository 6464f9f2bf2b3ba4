/*
 * Polls the device every second to learn whether the ONU is online, reporting through
 * OnuStateCallBack. It reports true as soon as a reply says so, or false after 15 seconds without
 * one. One shared instance registers its handler with ServiceEngine, which delivers
 * GetONUStateReply and ClearONUStateReply objects. The poll, clear and timeout runnables are all
 * posted to and cancelled through that handler. A clear request, resent every 300 ms until
 * acknowledged, starts polling 500 ms after a successful reply.
 */
package com.brarero.sdk.operation;

import android.os.Handler;
import android.os.Message;

import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.ClearONUStateReply;
import com.brarero.sdk.service.command.reply.GetONUStateReply;
import com.brarero.sdk.service.command.signal.ClearOnuStateRequestSignal;
import com.brarero.sdk.service.command.signal.GetOnuStateSignal;

/**
 * @ClassName: GetONUStateOperation
 * @Description: 查询光猫上线状态。<br>
 */
public class GetONUStateOperation {

    private static GetONUStateOperation operation;

    private OnuStateCallBack callBack;


    private boolean isRun = false;

    private Thread myThread;

    private GetONUStateOperation() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    /**
     * 获取上线状态查询操作对象。
     */
    public static GetONUStateOperation getInstance() {
        if (operation == null) {
            operation = new GetONUStateOperation();
        }
        return operation;
    }

    /**
     * 开始查找上线状态，15秒内未上线则回调失败。
     */
    public void startTest() {
        System.out.println(">>>>>>查看上线状态");
        isRun = true;
        // A run still going is replaced, its deadline and poll with it.
        handler.removeCallbacks(timeoutRunnable);
        handler.removeCallbacks(getStateRunnable);
        doGetOnuState();
        handler.postDelayed(timeoutRunnable, 15000);
    }

    /**
     * 清除上线状态。
     */
    private void doClearState() {
        // clearRunnable keeps resending the clear request every 300 ms until a ClearONUStateReply
        // or the 15-second timeout cancels it.
        ServiceEngine.getServiceEngine().sendDataToService(new ClearOnuStateRequestSignal());
        handler.postDelayed(clearRunnable, 300);
    }

    /**
     * 查找上线状态。
     */
    private void doGetOnuState() {
        ServiceEngine.getServiceEngine().sendDataToService(new GetOnuStateSignal());
        // The first request goes out now; getStateRunnable then resends it every second until
        // success or the timeout cancels it.
        handler.postDelayed(getStateRunnable, 1000);
    }

    /**
     * 设置查询上线状态回调。
     *
     * @param callBack 查询回调。
     */
    public void setRogueTestCallBack(OnuStateCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 销毁对象。
     */
    public void close() {
        // Unregistering stops replies from reaching this instance, and clearing the static
        // reference makes getInstance build a new one.
        isRun = false;
        ServiceEngine.getServiceEngine().removeHandler(handler);
        operation = null;
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.obj instanceof GetONUStateReply) {
                GetONUStateReply stateReply = (GetONUStateReply) msg.obj;
                System.out.println(">>>>>>" + stateReply.isSuccess());
                // An unsuccessful reply is ignored and polling continues, so only success or the
                // timeout ends a run.
                if (stateReply.isSuccess()) {
                    handler.removeCallbacks(getStateRunnable);
                    handler.removeCallbacks(timeoutRunnable);
                    if (callBack != null) {
                        callBack.onResult(stateReply.isSuccess());
                    }
                }
            } else if (msg.obj instanceof ClearONUStateReply) {
                handler.removeCallbacks(clearRunnable);
                ClearONUStateReply stateReply = (ClearONUStateReply) msg.obj;
                // After an acknowledged clear, polling starts 500 ms later. A failed clear stops
                // the retries and starts no polling.
                if (stateReply.isSuccess()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doGetOnuState();
                        }
                    }, 500);
                }
            }
        }
    };

    /**
     * Fires 15 seconds after startTest unless a successful reply cancelled it. It stops both
     * repeating requests and reports false.
     */
    Runnable timeoutRunnable = new Runnable() {

        @Override
        public void run() {

            handler.removeCallbacks(clearRunnable);
            handler.removeCallbacks(getStateRunnable);

            if (callBack != null) {
                callBack.onResult(false);
            }
        }
    };

    Runnable clearRunnable = new Runnable() {

        @Override
        public void run() {
            ServiceEngine.getServiceEngine().sendDataToService(new ClearOnuStateRequestSignal());
            handler.postDelayed(clearRunnable, 300);
        }
    };

    Runnable getStateRunnable = new Runnable() {

        @Override
        public void run() {
            ServiceEngine.getServiceEngine().sendDataToService(new GetOnuStateSignal());
            handler.postDelayed(getStateRunnable, 1000);
        }
    };

    /**
     * ONU上线状态回调。
     */
    public interface OnuStateCallBack {

        /**
         * ONU上线状态回调。
         *
         * @param onuState true:设备上线。<br>
         *                 false:设备未上线。
         */
        void onResult(boolean onuState);
    }
}
