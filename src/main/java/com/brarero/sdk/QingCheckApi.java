/*
 * Runs an inventory test as a chain of Handler-posted steps that share the flags of one singleton.
 * startQingCheck powers the PAM off and then on, starts the G-flash check after 3 s, and arms
 * startOTDRCheck as a 50 s fallback. If a signal is seen, doStartQingCheck collects online or
 * unregistered users from callBackData and moves startOTDRCheck up to about 3 s after the first
 * hit. startOTDRCheck runs either a constant-light rogue test that leads to getStartCheck, or a
 * random-light test that leads to returnState, which reports the result and powers down. When no
 * rogue device is found, getStartCheck runs an OTDR measurement, and handleMessage maps its reply
 * to a result code. Messages that reach handleMessage are dropped unless isTesting is true.
 */
package com.brarero.sdk;

import android.os.Handler;
import android.os.Message;

import com.blankj.utilcode.util.LogUtils;
import com.brarero.sdk.bluetooth.BluetoothEngine;
import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.operation.GetONUStateOperation;
import com.brarero.sdk.operation.RogueOperation;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.GetOtdrCalulationResultDataReply;
import com.brarero.sdk.service.command.signal.GetOnlyOtdrCalulationResultDataSignal;
import com.brarero.sdk.service.command.signal.SetOtdrOnOffSignal;
import com.brarero.sdk.service.command.signal.SetPAMPowerOnOffSignal;
import com.brarero.sdk.service.servicesend.DisConnectSendMsg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 清查测试
 */
public class QingCheckApi {
    //清查控制板上电成功
    public static final int STATE_QINGCHECK_POWERON_SUCCESS = 0xa1;
    //控制板通讯超时
    public static final int STATE_QINGCHECK_TIMEOFF_FAULT = 0xa2;
    //控制板下电成功
    public static final int STATE_QINGCHECK_POWEROFF_SUCCESS = 0xa3;
    //控制板上电失败，蓝牙未连接
    public static final int STATE_QINGCHECK_POWERON_FAIL = 0xa4;
    //测试开始
    public static final int STATE_QINGCHECK_START_SUCCESS = 0xa5;
    //测试请求超时
    public static final int STATE_QINGCHECK_START_FAIL = 0xa6;
    //蓝牙断开
    public static final int STATE_QINGCHECK_TIMEOUT_EXIT = 0xe1;

    /**
     * Set only by qingCheckPowerOn; that method and singleStartQingCheck call it without a null
     * check, so qingCheckPowerOn has to be called first with a non-null callback.
     */
    private QingCheckResultCallback callback;
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static QingCheckApi qingCheckApi;
    /**
     * First user from the latest matching callBackData batch; returnState reports it. It is reset
     * to null at the start of each G-flash round and on the no-signal path.
     */
    private UserInfo resultUserInfo;

    /**
     * Selects the branch startOTDRCheck takes: true means the constant-light rogue test followed
     * by getStartCheck, and false (set only in doStartQingCheck) means the random-light test
     * followed by returnState.
     */
    private boolean isDoOtdr = true;
    /**
     * -1 means no user has been seen; 1 (online) and 2 (unregistered) match the callback's type
     * codes.
     */
    private int testResult = -1;
    private boolean isTesting = false;
    /**
     * Written by the RogueOperation callback; getStartCheck reports it as code 8 and returnState
     * as code 7.
     */
    private boolean hasRogueCat = false;

    /**
     * Guards testResult and resultUserInfo so that callBackData cannot change them while
     * returnState is reporting.
     */
    private Object lockObject = new Object();
    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance. Both
     * the service messages and every delayed step of the test run on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (!isTesting) {
                return;
            }
            if (msg.obj instanceof DisConnectSendMsg) {
                if (callback != null) {
                    callback.onRevState(QingCheckApi.STATE_QINGCHECK_TIMEOUT_EXIT, "蓝牙断开");
                }
            } else if (msg.obj instanceof GetOtdrCalulationResultDataReply) {
                // Cancels the 20 s timeout posted by startOTDRTest, so a reply that arrives in
                // time never produces START_FAIL.
                handler.removeCallbacks(otdrTimeout);
                GetOtdrCalulationResultDataReply reply = (GetOtdrCalulationResultDataReply) msg.obj;
                int type;
                // Two link-type values map to each listed code: 0x64 gives 3, 0x66 gives 5, and
                // 0x63 gives 6. Any unlisted value, such as 0x02, also falls through to 6.
                if (reply.Link_Type == 0x01 || reply.Link_Type == 0x64) {
                    type = 3;
                } else if (reply.Link_Type == 0x00 || reply.Link_Type == 0x63) {
                    type = 6;
                } else if (reply.Link_Type == 0x03 || reply.Link_Type == 0x66) {
                    type = 5;
                } else {
                    type = 6;
                }
                if (callback != null) {
                    LogUtils.e("QingCheck>>>OTDR回复结果");
                    callback.onRevState(QingCheckApi.STATE_QINGCHECK_START_SUCCESS, "测试完成");
                    callback.onRevQingChececkState(type, null);
                }
                // The OTDR is turned off after reporting, and clearing isTesting makes later
                // service messages be ignored.
                stopOTDRTest();
                isTesting = false;
            }
        }
    };

    /**
     * Only reports the timeout; it neither stops the OTDR nor clears isTesting, so a late reply is
     * still handled.
     */
    private Runnable otdrTimeout = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.onRevState(QingCheckApi.STATE_QINGCHECK_START_FAIL, "测试请求超时");
            }
        }
    };

    /**
     * Posted 3 s into startQingCheck; its result arrives through the OnuStateCallBack registered
     * there.
     */
    Runnable startQingCheck = new Runnable() {
        @Override
        public void run() {
            LogUtils.e("QingCheck>>>开始看G闪");
            GetONUStateOperation.getInstance().startTest();
        }
    };

    Runnable startOTDRCheck = new Runnable() {
        @Override
        public void run() {
            // Waits a further 500 ms before closing the model manager. Each branch then gives the
            // rogue test 3 s, which is how long RogueTestCallBack has to set hasRogueCat before
            // the next step reads it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BluetoothEngine.getBluetoothEngine().modelManagerClose();
                    if (isDoOtdr) {
                        LogUtils.e("QingCheck>>>开始长发光");
                        RogueOperation.getInstance().startTest();
                        handler.postDelayed(getStartCheck, 3000);
                    } else {
                        LogUtils.e("QingCheck>>>开始随机发光");
                        RogueOperation.getInstance().startOnLineTest();
                        handler.postDelayed(returnState, 3000);
                    }
                }
            }, 500);

        }
    };

    /**
     * Final report of the inventory path, to the callback set by qingCheckPowerOn if there is one.
     */
    Runnable returnState = new Runnable() {
        @Override
        public void run() {
            if (callback != null) callback.onRevState(QingCheckApi.STATE_QINGCHECK_START_SUCCESS, "测试完成");
            synchronized (lockObject) {
                // A rogue result takes precedence over any user found: code 7 is reported with
                // whatever resultUserInfo holds.
                if (hasRogueCat) {
                    if (callback != null) callback.onRevQingChececkState(7, resultUserInfo);
                } else {
                    // If no callBackData hit arrived, testResult is still -1; it is reported as 2
                    // with an empty UserInfo whose onuId is 0.
                    if (testResult == -1) {
                        LogUtils.e("QingCheck>>>没有值");
                        testResult = 2;
                        UserInfo userInfo = new UserInfo();
                        userInfo.onuId = 0;
                        if (callback != null) callback.onRevQingChececkState(testResult, userInfo);
                    } else {
                        if (callback != null) callback.onRevQingChececkState(testResult, resultUserInfo);
                    }
                }
                RogueOperation.getInstance().close();
                // The power-down and the clearing of isTesting wait 1 s, so handleMessage still
                // accepts messages during that second.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isTesting = false;
                        //下电
                        SetPAMPowerOnOffSignal signal = new SetPAMPowerOnOffSignal(SetPAMPowerOnOffSignal.STOP);
                        ServiceEngine.getServiceEngine().sendDataToService(signal);
                    }
                }, 1000);
            }
        }
    };

    /**
     * Runs 3 s after the constant-light rogue test starts. A rogue device ends the test with code
     * 8 and a power-down; otherwise the rogue test is closed and the OTDR measurement follows.
     */
    Runnable getStartCheck = new Runnable() {
        @Override
        public void run() {
            if (hasRogueCat) {
                if (callback != null) {
                    callback.onRevState(QingCheckApi.STATE_QINGCHECK_START_SUCCESS, "测试完成");
                    callback.onRevQingChececkState(8, null);
                }
                RogueOperation.getInstance().close();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //下电
                        isTesting = false;
                        SetPAMPowerOnOffSignal signal = new SetPAMPowerOnOffSignal(SetPAMPowerOnOffSignal.STOP);
                        ServiceEngine.getServiceEngine().sendDataToService(signal);
                    }
                }, 500);
                // Cleared right away as well as in the delayed step, so the handler drops service
                // messages from this point on.
                isTesting = false;
            } else {
                // isTesting stays true on this path so that handleMessage accepts the OTDR reply.
                RogueOperation.getInstance().close();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doSingleStartQingCheck();
                    }
                }, 500);
            }
        }
    };
    /**
     * Makes only the first user hit in a G-flash round reschedule startOTDRCheck; doStartQingCheck
     * resets it.
     */
    boolean isGetData = false;

    private QingCheckApi() {
        // Registering the handler lets service replies and disconnect messages reach
        // handleMessage.
        ServiceEngine.getServiceEngine().addHandler(handler);
    }


    public static QingCheckApi getInstance() {
        if (qingCheckApi == null) {
            qingCheckApi = new QingCheckApi();
        }
        return qingCheckApi;
    }

    /**
     * Sends nothing to the device; it stores the callback and reports 0xa4 if Bluetooth is not
     * connected, or 0xa1 if it is.
     */
    public void qingCheckPowerOn(QingCheckResultCallback callback) {
        this.callback = callback;
        if (!ApplicationEngine.getInstance().isConnectState()) {
            callback.onRevState(QingCheckApi.STATE_QINGCHECK_POWERON_FAIL, "蓝牙未连接");
            return;
        }
        callback.onRevState(QingCheckApi.STATE_QINGCHECK_POWERON_SUCCESS, "清查上电成功");
    }

    /**
     * Runs an OTDR-only test that skips the G-flash and rogue steps.
     */
    public void singleStartQingCheck() {
        if (!ApplicationEngine.getInstance().isConnectState()) {
            callback.onRevState(QingCheckApi.STATE_QINGCHECK_POWERON_FAIL, "蓝牙未连接");
            return;
        }
        isTesting = true;
        isDoOtdr = true;
        callback.onRevState(QingCheckApi.STATE_QINGCHECK_START_SUCCESS, "请等待，测试中");
        doSingleStartQingCheck();
    }

    private void doSingleStartQingCheck() {
        // Powers the PAM off first; startOTDRTest runs 500 ms later.
        SetPAMPowerOnOffSignal setPAMPowerOnOffSignal = new SetPAMPowerOnOffSignal(SetPAMPowerOnOffSignal.STOP);
        ServiceEngine.getServiceEngine().sendDataToService(setPAMPowerOnOffSignal);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startOTDRTest();
            }
        }, 500);
    }

    public void startQingCheck() {
        if (!ApplicationEngine.getInstance().isConnectState()) {
            if (callback != null) {
                callback.onRevState(QingCheckApi.STATE_QINGCHECK_POWERON_FAIL, "蓝牙未连接");
            }
            return;
        }
        // Per-run state is reset before any step is queued, so values from an earlier run cannot
        // leak into this one.
        isTesting = true;
        MyParseMessageInstance2.getInstance().clear();
        testResult = -1;
        hasRogueCat = false;
        isDoOtdr = true;
        if (callback != null) {
            callback.onRevState(QingCheckApi.STATE_QINGCHECK_START_SUCCESS, "请等待，测试中");
        }
        // Cancels everything an earlier start still has queued (its steps, results and timeouts)
        // so that two runs do not interleave.
        handler.removeCallbacksAndMessages(null);
        System.out.println(">>>>>>开始测试");
        LogUtils.e("QingCheck>>>开始测试");
        SetPAMPowerOnOffSignal setPAMPowerOnOffSignal = new SetPAMPowerOnOffSignal(SetPAMPowerOnOffSignal.STOP);
        // Timeline: PAM STOP at 0, START at 500 ms, G-flash at 3 s, and the fallback
        // startOTDRCheck at 50 s.
        ServiceEngine.getServiceEngine().sendDataToService(setPAMPowerOnOffSignal);
        //开始清查
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SetPAMPowerOnOffSignal setPAMPowerOnOffSignal = new SetPAMPowerOnOffSignal(SetPAMPowerOnOffSignal.START);
                ServiceEngine.getServiceEngine().sendDataToService(setPAMPowerOnOffSignal);
            }
        }, 500);
        handler.postDelayed(startQingCheck, 3000);
        // Registered on each start, which replaces the previous run's listener.
        RogueOperation.getInstance().setRogueTestCallBack(new RogueOperation.RogueTestCallBack() {
            @Override
            public void onResult(boolean isRogueCat, int secondId) {
                LogUtils.e("QingCheck>>>流氓猫结果" + isRogueCat + "..." + secondId);
                hasRogueCat = isRogueCat;
            }
        });

        handler.postDelayed(startOTDRCheck, 50000);
        GetONUStateOperation.getInstance().setRogueTestCallBack(new GetONUStateOperation.OnuStateCallBack() {
            @Override
            public void onResult(boolean hasSignal) {
                LogUtils.e("QingCheck>>>G闪结果" + hasSignal);
                // With a signal, data collection starts and the 50 s fallback stays in place until
                // a user hit reschedules it. Without a signal, the fallback is cancelled and the
                // constant-light rogue path starts after 200 ms.
                if (hasSignal) {
                    doStartQingCheck();
                } else {
                    handler.removeCallbacks(startOTDRCheck);
                    isDoOtdr = true;
                    resultUserInfo = null;
                    handler.postDelayed(startOTDRCheck, 200);
                }
                // The G-flash operation is closed after either outcome.
                GetONUStateOperation.getInstance().close();
            }
        });
    }


    /**
     * Starts one data-collection round. Setting isDoOtdr to false makes startOTDRCheck take the
     * random-light path and finish through returnState; each call registers a new BrareroCallBack.
     */
    private void doStartQingCheck() {
        resultUserInfo = null;
        testResult = -1;
        isDoOtdr = false;
        isGetData = false;
        ApplicationEngine.getInstance().addCallBack(new ApplicationEngine.BrareroCallBack() {
            @Override
            public void connectBluetoothSuccess() {
            }

            @Override
            public void dissConnectBluetooth() {
                if (callback != null) callback.onRevState(QingCheckApi.STATE_QINGCHECK_TIMEOUT_EXIT, "蓝牙断开");
            }

            @Override
            public void connectBluetoothFail() {
                if (callback != null) callback.onRevState(QingCheckApi.STATE_QINGCHECK_TIMEOUT_EXIT, "蓝牙断开");
            }

            @Override
            public void highTemperature(double celsius) {

            }

            @Override
            public void callBackData(String result) {
                LogUtils.e("QingCheck>>>" + result);
                // Data that arrives after the test has ended is ignored.
                if (!isTesting) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optJSONArray yields null for a missing key, and jsonToUserInfo turns that
                    // into an empty list.
                    JSONArray onArray = jsonObject.optJSONArray("on");
                    JSONArray unCfgArray = jsonObject.optJSONArray("uncfg");
                    List<UserInfo> onUserInfos = jsonToUserInfo(onArray);
                    List<UserInfo> unCfgUserInfos = jsonToUserInfo(unCfgArray);
                    synchronized (lockObject) {
                        // Online users take precedence over unregistered ones, and only the first
                        // entry is used. Later batches can still overwrite the result, but they do
                        // not change the timing.
                        if (onUserInfos.size() > 0) {
                            LogUtils.e("QingCheck>>>看到在线");
                            System.out.println(">>>>>>找到上线了");
                            try {
                                //找到在线用户
                                resultUserInfo = onUserInfos.get(0);
                                testResult = 1;
                                if (!isGetData) {
                                    isGetData = true;
                                    // On the first hit, the pending fallback is cancelled and
                                    // startOTDRCheck is rescheduled for about 3.1 s later (100 ms
                                    // plus 3000 ms).
                                    handler.removeCallbacks(startOTDRCheck);
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            handler.postDelayed(startOTDRCheck, 3000);
                                        }
                                    }, 100);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (unCfgUserInfos.size() > 0) {
                            LogUtils.e("QingCheck>>>看到未注册");
                            //未注册
                            resultUserInfo = unCfgUserInfos.get(0);
                            testResult = 2;
                            if (!isGetData) {
                                isGetData = true;
                                handler.removeCallbacks(startOTDRCheck);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        handler.postDelayed(startOTDRCheck, 3000);
                                    }
                                }, 100);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Results come back asynchronously through callBackData above.
        ApplicationEngine.getInstance().startGetDataG();
        LogUtils.e("QingCheck>>>开始清查");
    }

    private void startOTDRTest() {
        LogUtils.e("QingCheck>>>开始OTDR测试");
        GetOnlyOtdrCalulationResultDataSignal signal = new GetOnlyOtdrCalulationResultDataSignal();
        ServiceEngine.getServiceEngine().sendDataToService(signal);
        // Cancelled in handleMessage when the OTDR reply arrives.
        handler.postDelayed(otdrTimeout, 20000);
    }

    private void stopOTDRTest() {
        LogUtils.e("QingCheck>>>停止OTDR测试");
        SetOtdrOnOffSignal setOtdrOnOffSignal = new SetOtdrOnOffSignal(SetOtdrOnOffSignal.STOP);
        ServiceEngine.getServiceEngine().sendDataToService(setOtdrOnOffSignal);
    }


    /**
     * A null array gives an empty list, and entries that fail to parse are skipped, so the list
     * can be shorter than the array.
     */
    private List<UserInfo> jsonToUserInfo(JSONArray array) {
        List<UserInfo> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject jsonObject = array.getJSONObject(i);
                list.add(new UserInfo(jsonObject));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }


    /**
     * onRevQingChececkState carries the final result code, and onRevState carries one of the
     * STATE_QINGCHECK constants with a short status text.
     */
    public static abstract class QingCheckResultCallback {
        /**
         * @param type 1：在线
         *             2：未注册
         *             3：光缆断
         *             5：弯折
         *             6：衰减大
         *             7、8：流氓猫
         */
        public abstract void onRevQingChececkState(int type, UserInfo bean);

        public abstract void onRevState(int state, String message);
    }

}
