/*
 * Drives a repeating poll of the ONU devices behind a line card through ServiceEngine and rebuilds
 * a caller-owned list for display. A round runs as a chain of replies on one Handler: a connection
 * status message triggers GetLoidSignal, one GetLoidReply arrives per device, and the last one
 * rebuilds the list and requests RSSI. The last RSSI reply requests card info, the card reply
 * requests optical module info, and that reply schedules the next GetLoidSignal 2000 ms later.
 * Devices seen in an earlier round but missing from the latest one are kept in a separate offline
 * section. start() must hand over the list before any reply arrives, startGet() begins the cycle,
 * and stopGet() or close() ends it.
 */
package com.brarero.foh_100.operation;

import android.os.Handler;
import android.os.Message;

import com.brarero.sdk.data.RecyclerTitle;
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
import java.util.Iterator;
import java.util.List;

/**
 * description : 查询获取Loid
 */

public class GetLoid2Operation extends BaseOperation {

    /**
     * 外部传过来的list
     */
    private List<Object> objects;


    /**
     * 获取到的数据
     */
    private List<Object> tmpUserInfos = new ArrayList<>();

    /**
     * 现在界面上有多少用户
     */
    private List<UserInfo> userInfos = new ArrayList<>();

    /**
     * 这个是从界面上被移除,待发送去重的
     */
    private List<UserInfo> offLine = new ArrayList<>();

    /**
     * 当前是否连接
     */
    private boolean isConnect;

    /**
     * Told after each change to objects, on a card temperature above 80, and with the ONU receive
     * power string.
     */
    private GetLoidListener getLoidListener;
    /**
     * Every step of the polling cycle runs here, so the lists below are only touched from this
     * Handler's thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof GetLoidReply) {
                GetLoidReply getLoidReply = (GetLoidReply) msg.obj;
                if (getLoidReply.isSuccess()) {
                    // A total of 0 empties the list and sends no RSSI request; the next GetLoidSignal
                    // goes out after 2000 ms.
                    if (getLoidReply.loidTotal == 0) {
                        objects.clear();
                        if (getLoidListener != null) {
                            getLoidListener.update();
                        }
                        getLoidLater();
                    } else {
                        //去重了
                        UserInfo userInfo = new UserInfo(getLoidReply);
                        tmpUserInfos.add(userInfo);
                        // Duplicates are judged by UserInfo.equals; every entry is checked, and
                        // userInfos keeps one copy across rounds.
                        if (userInfos.size() == 0) {
                            userInfos.add(userInfo);
                        } else {
                            boolean isHave = false;
                            for (UserInfo u :
                                    userInfos) {
                                if (u.equals(userInfo)) {
                                    isHave = true;
                                }
                            }
                            if (!isHave) {
                                userInfos.add(userInfo);
                            }
                        }

                        LogcatUtil.d("........." + userInfos.size());
                        //最后一个拿到后,加入到main界面
                        if (getLoidReply.loidTotal == getLoidReply.loidIndex) {
                            //新的加入这里面
                            objects.clear();
                            if (getLoidListener != null) {
                                getLoidListener.update();
                            }
                            //首先放Title
                            objects.add(new RecyclerTitle("在线设备总数：", getLoidReply.loidTotal));
                            // The online section is taken from tmpUserInfos, the replies of this
                            // round in arrival order, not from userInfos.
                            objects.addAll(tmpUserInfos);
                            if (getLoidListener != null) {
                                getLoidListener.update();
                            }
                            tmpUserInfos.clear();

                            //接受的数据,如果是没有了,那么最新的数据,就把这个添加到离线设备里
                            Iterator<UserInfo> userInfoIterator = userInfos.iterator();
                            while (userInfoIterator.hasNext()) {
                                UserInfo userInfo1 = userInfoIterator.next();
                                LogcatUtil.d("---------" + userInfo1.loid);
                                boolean isHave = false;
                                for (Object o :
                                        objects) {
                                    if (o instanceof UserInfo) {
                                        if (userInfo1.equals((UserInfo) o)) {
                                            isHave = true;
                                        }
                                    }
                                }
                                if (!isHave) {
                                    userInfoIterator.remove();
                                    /**
                                     *  新的数据还没添加进去,那么对比就可以达到去重,userInfo1也没有添加到 offlineList
                                     *
                                     */
                                    Iterator<UserInfo> offlineInfos = offLine.iterator();
                                    while (offlineInfos.hasNext()) {
                                        UserInfo offlineInfo = offlineInfos.next();
                                        boolean tmpIsHave = false;
                                        Iterator<Object> objectIterator = objects.iterator();
                                        while (objectIterator.hasNext()) {
                                            Object o = objectIterator.next();
                                            if (o instanceof UserInfo) {
                                                if (offlineInfo.equals((UserInfo) o)) {
                                                    tmpIsHave = true;
                                                }
                                            }
                                        }
                                        if (tmpIsHave) {
                                            offlineInfos.remove();
                                        }
                                    }
                                    //现在的davic,加入到离线
                                    if (offLine.size() > 1) {
                                        offLine.add(0, userInfo1);
                                    } else {
                                        offLine.add(userInfo1);
                                    }
                                }
                            }
                            LogcatUtil.d("离线设备总数：" + offLine.size());
                            if (offLine.size() != 0) {
                                LogcatUtil.d("离线设备总数：" + offLine.size());
                                // The offline devices are inserted first and their title after, so
                                // the final order is offline title, offline devices, online title,
                                // online devices.
                                objects.addAll(0, offLine);
                                objects.add(0, new RecyclerTitle("离线设备总数：", offLine.size()));
                            }
                            if (getLoidListener != null) {
                                getLoidListener.update();
                            }
                            // RSSI is requested only after the list is rebuilt, because its
                            // replies are matched against the UserInfo entries in objects.
                            ServiceEngine.getServiceEngine().sendDataToService(new GetONURssiSignal());
                        }
                    }
                } else {
                    LogcatUtil.d("获取失败");
                    // A failed last reply ends the round, so the next one is scheduled here.
                    if (getLoidReply.loidTotal == getLoidReply.loidIndex) getLoidLater();
                }

            } else if (msg.obj instanceof GetOnuRssiReply) {
                GetOnuRssiReply getOnuRssiReply = (GetOnuRssiReply) msg.obj;
                for (Object o :
                        objects) {
                    if (o instanceof UserInfo) {
                        UserInfo userInfo = (UserInfo) o;
                        // Every UserInfo in objects with a matching onuId is updated in place,
                        // offline entries included.
                        if (userInfo.onuId == getOnuRssiReply.onuId) {
                            userInfo.txpwr = getOnuRssiReply.txpwr;
                            userInfo.rxpwr = getOnuRssiReply.rxpwr;
                        }
                    }
                }
                // Only the last RSSI reply refreshes the view and moves the cycle on to card info.
                if (getOnuRssiReply.rssiTotal == getOnuRssiReply.rssiIndex) {
                    if (getLoidListener != null) {
                        getLoidListener.update();
                    }
                    LogcatUtil.d("获取板卡信息");
                    getCardInfo();
                }
            } else if (msg.obj instanceof GetCardInfoReply) {
                GetCardInfoReply getCardInfoRequestSignal = (GetCardInfoReply) msg.obj;
                // The 80 degree limit matches SystemActivity; the optical module request below is
                // sent whether or not the limit is passed.
                if (getCardInfoRequestSignal.getCardTemperatureValue() > 80) {
                    if (getLoidListener != null) {
                        getLoidListener.temperatureOver(getCardInfoRequestSignal.getCardTemperatureValue());
                    }
                }
                /**
                 * 获取Onu接收光
                 */
                ServiceEngine.getServiceEngine().sendDataToService(new GetOpticalModuleInfoRequestSignal((byte) 1));
            } else if (msg.obj instanceof GetOpticalModuleinfoReply) {
                GetOpticalModuleinfoReply getOpticalModuleinfoReply = (GetOpticalModuleinfoReply) msg.obj;
                // A failed optical reply skips setONURX, but the next round is still scheduled.
                if (getOpticalModuleinfoReply.isSuccess()) {
                    if (getLoidListener != null) {
                        getLoidListener.setONURX(getOpticalModuleinfoReply.getONURXPWR());
                    }
                }
                // isRun is checked when the delayed call is posted, not when it runs. close() and
                // stopGet() remove a pending call.
                getLoidLater();
            } else if (msg.obj instanceof ConnectSuccessSendMsg) {
                LogcatUtil.d("连接成功，可以开始获取loid");
                // Only records the state; the first GetLoidSignal waits for a
                // GetConnectStatusSendMsg.
                isConnect = true;
            } else if (msg.obj instanceof ConnectFailSendMsg) {
                LogcatUtil.d("连接失败，停止获取loid");
                isConnect = false;
                // With isRun cleared, getLoidLater posts nothing, so no further round is
                // scheduled.
                isRun = false;
            } else if (msg.obj instanceof DisConnectSendMsg) {
                isRun = false;
                // Empties the caller's list so the view shows no devices after a disconnect.
                objects.clear();
                if (getLoidListener != null) {
                    getLoidListener.update();
                }
            } else if (msg.obj instanceof GetConnectStatusSendMsg) {
                // This message answers the status query sent by startGet, and a round begins only
                // when a connection success has been recorded.
                if (isConnect) {
                    getLoid();
                }
            }
        }
    };

    private void getCardInfo() {
        ServiceEngine.getServiceEngine().sendDataToService(new GetCardInfoSignal());
    }


    public GetLoid2Operation() {
        // Registering here lets connect and disconnect messages update isConnect even before
        // startGet is called.
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    public void start(List<Object> objects) {
        // Only the reference is kept; the handler clears and refills this same list in place, so
        // the caller sees each change.
        this.objects = objects;
    }


    /**
     * 如果状态是true,表明当前正在获取onu设备列表信息
     */
    private boolean isRun = false;

    public void startGet() {
        // isRun is set before the status query so that the chain's later getLoidLater calls will
        // post the next round.
        isRun = true;
        ServiceEngine.getServiceEngine().addHandler(handler);
        //先发送获取线路功能，当收到返回信息，即可去获取loid
        ServiceEngine.getServiceEngine().sendDataToService(new GetConnectStatusReadMsg());
    }

    public void stopGet() {
        isRun = false;
        // Drops any pending delayed GetLoidSignal post, then unregisters so later replies are no
        // longer handled.
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    @Override
    public void close() {
        super.close();
        isRun = false;
        // Same teardown as stopGet, after the base class's own close.
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    /**
     * Only used to number the send log.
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

    private void getLoid() {
        // Sends at once; the matching replies come back through the handler one device at a time.
        LogcatUtil.d("发送次数：" + (sendCount++));
        ServiceEngine.getServiceEngine().sendDataToService(new GetLoidSignal());
    }

    public void setGetLoidListener(GetLoidListener getLoidListener) {
        this.getLoidListener = getLoidListener;
    }

    /**
     * update is called after every change to the shared list, temperatureOver with a card
     * temperature above 80, and setONURX with the optical module's receive power string.
     */
    public interface GetLoidListener {
        void update();

        void temperatureOver(double temperatureValue);

        void setONURX(String o);
    }
}
