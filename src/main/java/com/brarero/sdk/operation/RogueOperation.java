/*
 * Runs a rogue-ONU check: it asks the device, through ServiceEngine, to enter one of two
 * rogue-test modes, then scores the RogueOnuReadReply readings that ServiceEngine forwards to its
 * handler. The single instance registers that handler when it is built. close leaves the test
 * mode, unregisters the handler and drops the instance, so the next getInstance builds and
 * registers a new one. Verdicts reach the app only through the callback set with
 * setRogueTestCallBack.
 */
package com.brarero.sdk.operation;

import android.os.Handler;
import android.os.Message;

import com.brarero.sdk.service.FunctionEnum;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.RogueOnuReadReply;
import com.brarero.sdk.service.serviceread.FunctionReadMsg;
import com.brarero.sdk.util.CalculationUtil;
import com.brarero.sdk.util.LogcatUtil;

public class RogueOperation {
    private static RogueOperation operation;
    private RogueTestCallBack callBack;
    /**
     * count holds consecutive readings above 100, and count2 counts readings at or below 100 since
     * the last verdict.
     */
    private int count;
    private int count2;

    private RogueOperation() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    public static RogueOperation getInstance() {
        if (operation == null) {
            operation = new RogueOperation();
        }
        return operation;
    }

    public void startTest() {
        // Both counters are reset so that readings from an earlier run cannot push the new run
        // toward a verdict.
        count = count2 = 0;
        ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.rogue1));
    }

    public void startOnLineTest() {
        count = count2 = 0;
        ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.rogue2));
    }

    /**
     * It is created with the no-argument Handler constructor, so it is bound to the Looper of the
     * thread that first calls getInstance.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof RogueOnuReadReply) {
                RogueOnuReadReply rogueOnuReadReply = (RogueOnuReadReply) msg.obj;
                // Only type 0x04 replies are scored; type 0x03 and every other type are ignored.
                if (rogueOnuReadReply.operationType != 0x03) {
                    if (rogueOnuReadReply.operationType == 0x04) {
                        int errorCode = CalculationUtil.byteArrayToInt(rogueOnuReadReply.byteErrNum);
                        System.out.println("errorCode>>>>>>>>>" + errorCode);
                        // Example: readings 150, 150, 150, 150 raise count to 4 and report a rogue
                        // on the fourth. Readings 50, 200, 30 set count2 to 1, then count to 1,
                        // then count2 to 2 with count 0, which reports no rogue.
                        if (errorCode > 100) {
                            count++;
                        } else {
                            count2++;
                            count = 0;
                        }
                        // count is not reset here, so once four high readings have been seen,
                        // every further high reading reports again.
                        if (count > 3) {
                            count2 = 0;
                            if (callBack != null) {
                                callBack.onResult(true, errorCode);
                            }
                            LogcatUtil.d("有流氓猫");
                        }
                        if (count2 > 1) {
                            count2 = 0;
                            if (callBack != null) {
                                callBack.onResult(false, errorCode);
                            }
                            LogcatUtil.d("无流氓猫");
                        }
                    }
                }

            } else if (msg.obj instanceof GetCardInfoReply) {

            }
        }
    };

    public void setRogueTestCallBack(RogueTestCallBack callBack) {
        this.callBack = callBack;
    }

    public void close() {
        ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.close));
        ServiceEngine.getServiceEngine().removeHandler(handler);
        operation = null;
    }


    public interface RogueTestCallBack {
        void onResult(boolean hasRogue, int errorCode);
    }
}
