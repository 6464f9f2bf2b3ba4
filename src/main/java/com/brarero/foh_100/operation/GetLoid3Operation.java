/*
 * Runs a repeating poll through the service engine. Each round sends a LOID request and gathers
 * the per-entry replies into a caller-supplied list. The handler then asks for ONU RSSI, card info
 * and optical module info, each sent once the previous reply set is complete. After the optical
 * reply, or after an empty or failed LOID round, the next LOID request is posted 2000 ms later
 * while isRun holds. Engine connection messages set isConnect and isRun. The loop only begins when
 * a connection-status reply arrives with isConnect already true.
 */
package com.brarero.foh_100.operation;

import android.os.Handler;
import android.os.Message;

import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.GetLoidReply;
import com.brarero.sdk.service.command.reply.GetOnuRssiReply;
import com.brarero.sdk.service.command.reply.GetOpticalModuleinfoReply;
import com.brarero.sdk.service.command.signal.GetCardInfoSignal;
import com.brarero.sdk.service.command.signal.GetLoidSignal;
import com.brarero.sdk.service.command.signal.GetONURssiSignal;
import com.brarero.sdk.service.command.signal.GetOpticalModuleInfoRequestSignal;
import com.brarero.sdk.service.serviceread.GetConnectStatusReadMsg;
import com.brarero.sdk.service.servicesend.ConnectFailSendMsg;
import com.brarero.sdk.service.servicesend.ConnectSuccessSendMsg;
import com.brarero.sdk.service.servicesend.DisConnectSendMsg;
import com.brarero.sdk.service.servicesend.GetConnectStatusSendMsg;
import com.brarero.sdk.util.LogcatUtil;

import java.util.ArrayList;
import java.util.List;

public class GetLoid3Operation extends BaseOperation {


    /**
     * Caller-owned list set by start. It is null until then, and LOID, RSSI and disconnect
     * handling all dereference it, so start must precede startGet.
     */
    private List<UserInfo> userInfos;
    /**
     * Collects one round's entries so the shared list is replaced once at the end of a round
     * instead of growing entry by entry.
     */
    private List<UserInfo> tmpUserInfos = new ArrayList<>();
    /**
     * Built with the no-argument Handler constructor, so it dispatches on the Looper of the thread
     * that creates this operation. Replies and the delayed getLoid runs are all handled on that
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof GetLoidReply) {
                GetLoidReply obj = (GetLoidReply) msg.obj;
                if (obj.isSuccess()) {
                    // A total of zero empties the shared list. No RSSI request follows, so the
                    // re-poll is scheduled here.
                    if (obj.loidTotal == 0) {
                        userInfos.clear();
                        if (getLoidListener != null) {
                            getLoidListener.update();
                        }
                        getLoidLater();
                        return;
                    }
                    UserInfo userInfo = new UserInfo(obj);
                    tmpUserInfos.add(userInfo);
                    // Replies arrive one per entry. With loidTotal 3, the reply whose loidIndex is
                    // 3 closes the round and publishes all three collected entries.
                    if (obj.loidTotal ==
                            obj.loidIndex) {
                        // The listener is notified once with the list empty and again after
                        // refilling.
                        userInfos.clear();
                        if (getLoidListener != null) {
                            getLoidListener.update();
                        }
                        userInfos.addAll(tmpUserInfos);
                        if (getLoidListener != null) {
                            getLoidListener.update();
                        }
                        // Cleared only after copying, so the next round starts empty. The RSSI
                        // request sent next continues the chain.
                        tmpUserInfos.clear();
                        ServiceEngine.getServiceEngine().sendDataToService(new GetONURssiSignal());
                    }
                } else {
                    LogcatUtil.d("获取失败");
                    // A failed last reply ends the round, so the re-poll is scheduled here.
                    if (obj.loidTotal == obj.loidIndex) getLoidLater();
                }
            } else if (msg.obj instanceof GetOnuRssiReply) {
                GetOnuRssiReply obj = (GetOnuRssiReply) msg.obj;
                // Each RSSI reply carries one ONU's powers and is matched by onuId. An ID absent
                // from the list changes nothing.
                for (UserInfo userInfo :
                        userInfos) {
                    if (userInfo.onuId == obj.onuId) {
                        userInfo.txpwr = obj.txpwr;
                        userInfo.rxpwr = obj.rxpwr;
                    }
                }

                // Only the last RSSI reply notifies the listener and moves on to the card-info
                // request.
                if (obj.rssiTotal == obj.rssiIndex) {
                    if (getLoidListener != null)
                        getLoidListener.update();
                    LogcatUtil.d("获取板卡信息");
                    getCardInfo();
                    return;
                }
            } else if (msg.obj instanceof GetCardInfoReply) {
                GetCardInfoReply reply = (GetCardInfoReply) msg.obj;
                // The check is strictly above 80: a reading of exactly 80 raises no alert. The
                // optical module request is sent either way.
                if (reply.getCardTemperatureValue() > 80) {
                    if (getLoidListener != null)
                        getLoidListener.temperatureOver(reply.getCardTemperatureValue());
                }
                ServiceEngine.getServiceEngine().sendDataToService(new GetOpticalModuleInfoRequestSignal((byte) 1));
            } else if (msg.obj instanceof GetOpticalModuleinfoReply) {
                GetOpticalModuleinfoReply reply = (GetOpticalModuleinfoReply) msg.obj;
                if (reply.isSuccess()) {
                    if (getLoidListener != null)
                        getLoidListener.setONURX(reply.getONURXPWR());
                }
                // Scheduled whether or not the optical read succeeded, so the cycle continues
                // after a failure.
                getLoidLater();
            } else if (msg.obj instanceof ConnectSuccessSendMsg) {
                LogcatUtil.d("连接成功，可以开始获取loid");
                isConnect = true;
            } else if (msg.obj instanceof ConnectFailSendMsg) {
                LogcatUtil.d("连接失败，停止获取loid");
                isConnect = false;
                // With isRun cleared, later calls to getLoidLater schedule nothing, which ends the
                // cycle.
                isRun = false;
            } else if (msg.obj instanceof DisConnectSendMsg) {
                isRun = false;
                userInfos.clear();
                if (getLoidListener != null)
                    getLoidListener.update();
            } else if (msg.obj instanceof GetConnectStatusSendMsg) {
                // This is the reply to the status query sent by startGet. The first LOID request
                // goes out only if a connect-success message has already set isConnect.
                if (isConnect) {
                    getLoid();
                }
            }
        }
    };
    private GetLoidListener getLoidListener;
    private boolean isRun = false;

    public GetLoid3Operation() {
        ServiceEngine.getServiceEngine().addHandler(handler);

    }

    private void getCardInfo() {
        ServiceEngine.getServiceEngine().sendDataToService(new GetCardInfoSignal());
    }


    public void start(List<UserInfo> userInfos) {
        this.userInfos = userInfos;
    }

    public void startGet() {
        // The loop starts from the GetConnectStatusSendMsg reply, not here.
        isRun = true;
        //获取连接状态
        ServiceEngine.getServiceEngine().addHandler(handler);
        ServiceEngine.getServiceEngine().sendDataToService(new GetConnectStatusReadMsg());
    }


    public void stopGet() {
        isRun = false;
        // Removing queued runnables cancels a pending delayed getLoid, which would otherwise send
        // one more request after stopping.
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);

    }

    @Override
    public void close() {
        super.close();
        isRun = false;
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    /**
     * Read only by the log line in getLoid. It counts requests since construction, and the first
     * one logs 0.
     */
    private int sendCount = 0;

    /** The next GetLoidSignal 2000 ms from now, if isRun is set when this is called. */
    private void getLoidLater() {
        if (isRun) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getLoid();
                }
            }, 2000);
        }
    }

    private boolean isConnect;

    private void getLoid() {
        LogcatUtil.d("发送次数：" + sendCount++);
        // Sends unconditionally, so callers decide whether the loop is active.
        ServiceEngine.getServiceEngine().sendDataToService(new GetLoidSignal());
    }


    public void setGetLoidListener(GetLoidListener getLoidListener) {
        this.getLoidListener = getLoidListener;
    }

    public interface GetLoidListener {
        void setONURX(String rx);

        void update();

        void temperatureOver(double temperature);
    }
}
