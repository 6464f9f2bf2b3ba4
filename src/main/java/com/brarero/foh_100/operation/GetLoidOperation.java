/*
 * Keeps a caller-supplied list split into an offline section and an online section, built from
 * LOID replies that the service engine delivers to the handler. Each successful reply joins the
 * current round and allDevice, the running history of seen devices. When a round ends, history
 * entries missing from it become offline and the shared list is rebuilt with a title row before
 * each section. RSSI replies patch power values into listed entries, and card replies can raise a
 * temperature alert. The handler ignores every message while isRun is false.
 */
package com.brarero.foh_100.operation;

import android.os.Handler;
import android.os.Message;

import com.brarero.sdk.data.RecyclerTitle;
import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.service.FunctionEnum;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.GetLoidReply;
import com.brarero.sdk.service.command.reply.GetOnuRssiReply;
import com.brarero.sdk.service.serviceread.FunctionReadMsg;
import com.brarero.sdk.service.serviceread.GetConnectStatusReadMsg;
import com.brarero.sdk.service.servicesend.ConnectFailSendMsg;
import com.brarero.sdk.service.servicesend.ConnectSuccessSendMsg;
import com.brarero.sdk.service.servicesend.DisConnectSendMsg;
import com.brarero.sdk.service.servicesend.GetConnectStatusSendMsg;
import com.brarero.sdk.util.LogcatUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GetLoidOperation extends BaseOperation {

    private int count = 0;


    /**
     * Shared with the caller through start and null until then. It mixes RecyclerTitle rows with
     * UserInfo entries, so readers must check each item's type.
     */
    private List<Object> userInfos;
    private List<UserInfo> tmpUserInfos = new ArrayList<>();
    private List<UserInfo> tmpUserInfos2 = new ArrayList<>();
    /**
     * Devices seen earlier but missing from the latest round. Only UserInfo values are ever added,
     * which is why the raw casts below succeed.
     */
    private List<Object> offLineDevice = new ArrayList<>();
    /**
     * History of every device seen since the last empty round, newest first. Only addDevice adds
     * to it, and only UserInfo values.
     */
    private List<Object> allDevice = new ArrayList<>();
    private boolean flag = false;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops every message, connection messages included, until startGet sets isRun. After
            // a connect failure or disconnect clears isRun, later replies are ignored as well.
            if (!isRun)
                return;
            if (msg.obj instanceof GetLoidReply) {
                GetLoidReply obj = (GetLoidReply) msg.obj;
                if (obj.isSuccess()) {
                    UserInfo userInfo = new UserInfo(obj);
                    tmpUserInfos.add(userInfo);
                    // Recorded before the empty-round check, so with loidTotal 0 this entry is
                    // discarded right below along with all history.
                    addDevice(userInfo);
                    // An empty round also wipes allDevice and offLineDevice, so nothing is
                    // reported offline after it.
                    if (obj.loidTotal == 0) {
                        LogcatUtil.d("GetOpticalModuleInfoRequestSignal");
                        tmpUserInfos.clear();
                        allDevice.clear();
                        offLineDevice.clear();
                        userInfos.clear();
                        if (getLoidListener != null) {
                            getLoidListener.update();
                        }
                        return;
                    }
                    if (obj.loidTotal ==
                            obj.loidIndex) {
                        // Rebuilt as offline title, offline entries, online title, online entries.
                        // For example, with A, B and C seen before and a round returning A and C,
                        // the list becomes: offline title (1), B, online title (2), A, C.
                        userInfos.clear();
                        findOffLineDevice();
                        // This first update fires with only the offline section in place. A second
                        // one follows once the online section is added.
                        if (getLoidListener != null) {
                            getLoidListener.update();
                        }
                        userInfos.add(new RecyclerTitle("在线设备：", tmpUserInfos.size()));
                        userInfos.addAll(tmpUserInfos);
                        // Exactly one online device calls right(). Zero or several call left().
                        if (tmpUserInfos.size() == 0) {
                            if (getLoidListener != null)
                                getLoidListener.left();
                        } else if (tmpUserInfos.size() == 1) {
                            if (getLoidListener != null)
                                getLoidListener.right();
                        } else {
                            if (getLoidListener != null)
                                getLoidListener.left();

                        }
                        if (getLoidListener != null) {
                            getLoidListener.update();
                        }
                        count = 0;
                        // Cleared so the next round collects from empty. allDevice and
                        // offLineDevice carry over between rounds.
                        tmpUserInfos.clear();
                    }
                } else {
                    LogcatUtil.d("获取失败");
                }
            } else if (msg.obj instanceof GetOnuRssiReply) {
                GetOnuRssiReply obj = (GetOnuRssiReply) msg.obj;
                // Title rows are skipped and only UserInfo items are matched by onuId. Offline
                // entries with a matching ID are updated too.
                for (Object object :
                        userInfos) {
                    if (object instanceof UserInfo) {
                        UserInfo userInfo = (UserInfo) object;
                        if (userInfo.onuId == obj.onuId) {
                            userInfo.txpwr = obj.txpwr;
                            userInfo.rxpwr = obj.rxpwr;
                        }
                    }
                }

                // Only the last RSSI reply notifies the listener. Earlier ones just patch entries.
                if (obj.rssiTotal == obj.rssiIndex) {
                    if (getLoidListener != null)
                        getLoidListener.update();
                    LogcatUtil.d("获取板卡信息");
                    count = 0;
                }
            } else if (msg.obj instanceof GetCardInfoReply) {
                GetCardInfoReply reply = (GetCardInfoReply) msg.obj;
                // The check is strictly above 80, so a reading of exactly 80 raises no alert.
                if (reply.getCardTemperatureValue() > 80) {
                    if (getLoidListener != null)
                        getLoidListener.temperatureOver(reply.getCardTemperatureValue());
                }
                count = 0;
            } else if (msg.obj instanceof ConnectSuccessSendMsg) {
                LogcatUtil.d("连接成功，可以开始获取loid");
                isConnect = true;
            } else if (msg.obj instanceof ConnectFailSendMsg) {
                LogcatUtil.d("连接失败，停止获取loid");
                isConnect = false;
                isRun = false;
            } else if (msg.obj instanceof DisConnectSendMsg) {
                isRun = false;
                // Only the shared list is emptied. The history lists remain, so after startGet,
                // devices missing from the next round show as offline.
                userInfos.clear();
                if (getLoidListener != null)
                    getLoidListener.update();
            } else if (msg.obj instanceof GetConnectStatusSendMsg) {
                LogcatUtil.d("获取连接状态");
            }
        }
    };
    private GetLoidListener getLoidListener;
    private boolean isRun = false;

    public GetLoidOperation() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }


    /**
     * Reconciles one reported device. Entries equal to it by UserInfo.equals leave offLineDevice,
     * and the device goes to the front of allDevice unless an equal one is already there. The
     * empty-history branch has the same effect as the general one.
     */
    private void addDevice(UserInfo userInfo) {
        Iterator<Object> it = offLineDevice.iterator();
        while (it.hasNext()) {
            UserInfo x = (UserInfo) it.next();
            if (userInfo.equals(x)) {
                it.remove();
            }
        }
        if (allDevice.size() < 1) {
            allDevice.add(userInfo);
        } else {
            boolean device = false;
            for (UserInfo info :
                    (List<UserInfo>) (List) allDevice) {
                if (info.equals(userInfo)) {
                    device = true;
                }
            }
            if (!device)
                allDevice.add(0, userInfo);
        }
    }

    /**
     * Moves each allDevice entry that is absent from this round's tmpUserInfos to the front of
     * offLineDevice, skipping ones already there. It then appends the whole offline list to the
     * shared list and inserts its title at index 0. It must run after userInfos is cleared and
     * before the online section is added, so the title lands at the top.
     */
    private void findOffLineDevice() {
        for (UserInfo info :
                (List<UserInfo>) (List) allDevice) {
            boolean flag = false;
            for (UserInfo userInfo :
                    tmpUserInfos) {
                if (info.equals(userInfo)) {
                    flag = true;
                }
            }
            if (!flag) {
                boolean chongfu = false;
                for (UserInfo info2 : (List<UserInfo>) (List) offLineDevice) {
                    if (info2.equals(info)) {
                        chongfu = true;
                    }
                }
                if (!chongfu)
                    offLineDevice.add(0, info);
            }

        }

        // With no offline devices, no offline title row is added either.
        if (offLineDevice.size() > 0) {
            userInfos.addAll(offLineDevice);
            userInfos.add(0, new RecyclerTitle("离线设备：", offLineDevice.size()));
            LogcatUtil.d("离线设备数量：" + offLineDevice.size());
        }
    }


    public void start(List<Object> userInfos) {
        this.userInfos = userInfos;
    }

    public void startGet() {
        // Selects the home function and then queries the connection state. This class never sends
        // a LOID, RSSI or card request itself.
        ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.home));
        isRun = true;
        //获取连接状态
        ServiceEngine.getServiceEngine().addHandler(handler);
        ServiceEngine.getServiceEngine().sendDataToService(new GetConnectStatusReadMsg());
    }


    public void stopGet() {
        isRun = false;
        // Messages already queued are not removed here, but the handler returns early for them
        // because isRun is now false.
        ServiceEngine.getServiceEngine().removeHandler(handler);

    }

    @Override
    public void close() {
        super.close();
        isRun = false;
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }


    private boolean isConnect;


    public void setGetLoidListener(GetLoidListener getLoidListener) {
        this.getLoidListener = getLoidListener;
    }

    public interface GetLoidListener {
        void setONURX(String rx);

        void update();

        void temperatureOver(double temperature);

        void show();

        void hide();

        void left();

        void right();
    }
}
