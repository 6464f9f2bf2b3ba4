/*
 * Collects device records that arrive as replies on a Handler registered with ServiceEngine and
 * assembles them into a caller-supplied list of section titles and UserInfo rows. The rows are
 * grouped as offline devices, one device that has just come back online, and the devices online
 * now. Later replies fill in power readings, card info and connection state, and a GetLoidListener
 * is told when to redraw. start must supply the list before any reply is handled, and startGet
 * must set isRun, because the handler drops everything while it is false. All handler work runs
 * under one lock.
 */
package com.brarero.foh_100.operation;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.brarero.foh_100.MyApplication;
import com.brarero.sdk.data.RecyclerTitle;
import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.service.FunctionEnum;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.GetLoidReply;
import com.brarero.sdk.service.command.reply.GetOnuRssiReply;
import com.brarero.sdk.service.command.reply.GetOpticalModuleinfoReply;
import com.brarero.sdk.service.serviceread.FunctionReadMsg;
import com.brarero.sdk.service.serviceread.GetConnectStatusReadMsg;
import com.brarero.sdk.service.servicesend.ConnectFailSendMsg;
import com.brarero.sdk.service.servicesend.ConnectSuccessSendMsg;
import com.brarero.sdk.service.servicesend.DisConnectSendMsg;
import com.brarero.sdk.service.servicesend.GetConnectStatusSendMsg;
import com.brarero.sdk.util.LogcatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Subclass of BaseOperation; close chains to the base close before detaching its own handler.
 */
public class GetLoidOperation4 extends BaseOperation {

    /**
     * Reset to zero after a complete batch, an optical module reply and a card info reply.
     */
    private int count = 0;
    /**
     * Guards the handler body, so each message is processed fully before the next touches the
     * shared lists.
     */
    private Object lock = new Object();
    /**
     * Buffer for the batch being received; it is emptied when a batch completes or is dropped, and
     * on startGet.
     */
    private List<UserInfo> tmpUserInfos = new ArrayList<>();

    /**
     * Owned by the caller and filled in place, mixing RecyclerTitle headers with UserInfo rows; it
     * is null until start is called.
     */
    private List<Object> userInfos;
    private int onuid;//接入终端的下标

    /**
     * Devices seen before but missing from the latest complete batch, newest first.
     */
    private List<Object> offLineDevice = new ArrayList<>();
    /**
     * Every distinct device seen since the last zero-total reply, newest first, compared with
     * UserInfo.equals.
     */
    private List<Object> allDevice = new ArrayList<>();
    /**
     * Either empty or exactly a header followed by the one device that most recently reappeared.
     */
    private List<Object> onLineDevice = new ArrayList<>();

    /**
     * Keyed by UserInfo.getKey, so account strings survive a device going offline.
     */
    private HashMap<String, UserInfo> cacheUserInfoMap = new HashMap<>();

    /**
     * Last reported total, used to choose right or left after an optical module reply.
     */
    private int loidTotal;

    private boolean isConnect;

    /**
     * Created without a Looper argument, so it is bound to the thread that builds this object and
     * messages are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Connect and disconnect notices are also ignored while not running.
            if (!isRun) return;
            synchronized (lock) {
                if (msg.obj instanceof GetLoidReply) {
                    GetLoidReply reply = (GetLoidReply) msg.obj;
                    if (reply.isSuccess()) {
                        // Each successful reply is buffered, marks its device online through
                        // addDevice and merges its accounts into the cache.
                        UserInfo info = new UserInfo(reply);
                        tmpUserInfos.add(info);
                        addDevice(info);
                        loidTotal = reply.loidTotal;
                        onuid = reply.onuId;
                        addCache(info);
                        //收到一条数据的时候判断是否为空
                        if (reply.loidTotal == 0) {
                            LogcatUtil.d("GetOpticalModuleInfoRequestSignal");
                            tmpUserInfos.clear();
                            allDevice.clear();
                            offLineDevice.clear();
                            userInfos.clear();
                            if (getLoidListener != null) getLoidListener.update();
                        } else {
                            // A batch is rebuilt only when the last index arrives and exactly
                            // loidTotal entries were collected. Otherwise the partial batch is
                            // dropped. For example, total 3 with indexes 1, 2, 3 received gives
                            // size 3, and the list is rebuilt.
                            if (reply.loidTotal == reply.loidIndex) {
                                // A lost reply leaves the size short, for example total 3 with
                                // only 2 collected; then only the buffer is cleared and userInfos
                                // keeps its previous contents.
                                if (reply.loidTotal == tmpUserInfos.size()) {
                                    // Order matters: findOffLineDevice compares against the buffer
                                    // and puts the offline section first, then the just-online
                                    // pair, then the online header and rows. Two online rows and
                                    // one offline row give offline title, row, online title, two
                                    // rows.
                                    userInfos.clear();
                                    findOffLineDevice();
                                    userInfos.addAll(onLineDevice);
                                    userInfos.add(new RecyclerTitle("在线设备：", tmpUserInfos.size()));
                                    userInfos.addAll(tmpUserInfos);
                                    // One device selects right, more than one selects left.
                                    if (tmpUserInfos.size() == 1) {
                                        if (getLoidListener != null) getLoidListener.right();
                                    } else {
                                        if (getLoidListener != null) getLoidListener.left();
                                    }
                                    // Cleared only after its rows have been copied into userInfos.
                                    tmpUserInfos.clear();
                                    if (getLoidListener != null) getLoidListener.update();
                                    count = 0;
                                } else {
                                    tmpUserInfos.clear();
                                }
                            }
                        }
                    } else {
                        LogcatUtil.d("获取失败");
                    }
                } else if (msg.obj instanceof GetOnuRssiReply) {
                    // Every row with the same onuId gets the tx and rx values; the listener
                    // refreshes only once the last index of the RSSI series arrives.
                    GetOnuRssiReply rssiReply = (GetOnuRssiReply) msg.obj;
                    for (Object o:userInfos){
                        if (o instanceof UserInfo){
                            UserInfo info = (UserInfo)o;
                            if (info.onuId == rssiReply.onuId){
                                info.txpwr = rssiReply.txpwr;
                                info.rxpwr = rssiReply.rxpwr;
                            }
                        }
                    }
                    if (rssiReply.rssiTotal == rssiReply.rssiIndex){
                        if (getLoidListener != null){
                            getLoidListener.update();
                        }
                    }
                } else if (msg.obj instanceof GetOpticalModuleinfoReply) {
                    GetOpticalModuleinfoReply rssiReply = (GetOpticalModuleinfoReply) msg.obj;
                    count = 0;
                    LogcatUtil.d("onuid=" + rssiReply.onuid + " 1490:" + rssiReply.getOLTRXPER() + " 1310:" + rssiReply.getONURXPWR());
                    // Any other flag leaves the stored readings and listener state unchanged.
                    if (rssiReply.flag == -1) {//全部成功  可以恢复正常
                        if (getLoidListener != null){
                            getLoidListener.setONURX(rssiReply.getONURXPWR());
                            if (loidTotal == 1){
                                if (getLoidListener != null) getLoidListener.right();
                            }else {
                                if (getLoidListener != null) getLoidListener.left();
                            }
                        }
                    }
                    // Walked by index so update(i) receives the position in userInfos, headers
                    // included.
                    for (int i = 0; i < userInfos.size(); i++) {
                        Object tmpObj = userInfos.get(i);
                        if (tmpObj instanceof UserInfo) {
                            if (((UserInfo) tmpObj).onuId == rssiReply.onuid) {
                                if (rssiReply.flag == -1) {//全部成功  可以恢复正常
                                    ((UserInfo) tmpObj).oltrxpwr = rssiReply.getOLTRXPER();
                                    ((UserInfo) tmpObj).onurxpwr = rssiReply.getONURXPWR();
                                }
                                if (getLoidListener != null) getLoidListener.update(i);
                            }
                            // This runs for every UserInfo in the list, not only the matching
                            // onuId, so setONURX is called once per entry of a successful reply.
                            if (getLoidListener != null) {
                                if (rssiReply.flag == -1) getLoidListener.setONURX(rssiReply.getONURXPWR());
                                if (loidTotal == 0) getLoidListener.show();
                            }
                            // Fires for every row whose index equals its total, not only the one
                            // that matched the reply.
                            if (((UserInfo) tmpObj).loidIndex == ((UserInfo) tmpObj).total) {
                                if (getLoidListener != null) getLoidListener.update1();
                            }
                        }
                    }
                } else if (msg.obj instanceof GetCardInfoReply) {
                    GetCardInfoReply reply = (GetCardInfoReply) msg.obj;
                    // The PON mode is stored on the application object for use elsewhere.
                    MyApplication.getMyApplication().setPonMode(reply.gponMode);
                    if (getLoidListener != null) getLoidListener.setCardInfo(reply);
                    //温度过高提醒
                    if (reply.getCardTemperatureValue() > 80) {
                        if (getLoidListener != null)
                            getLoidListener.temperatureOver(reply.getCardTemperatureValue());
                    }
                    count = 0;
                }else if (msg.obj instanceof ConnectSuccessSendMsg){
                    LogcatUtil.d("连接成功，可以开始获取loid");
                    isConnect = true;
                }else if (msg.obj instanceof ConnectFailSendMsg){
                    LogcatUtil.d("连接失败，停止获取loid");
                    isConnect = false;
                    // A failed connection also stops processing until startGet runs again.
                    isRun = false;
                }else if (msg.obj instanceof DisConnectSendMsg){
                    // Clears the shown and offline data and the cache, but not allDevice or the
                    // batch buffer.
                    isRun = false;
                    userInfos.clear();
                    if (offLineDevice.size() != 0){
                        offLineDevice.clear();
                    }
                    if (onLineDevice.size() != 0){
                        onLineDevice.clear();
                    }
                    if (cacheUserInfoMap.size() != 0){
                        cacheUserInfoMap.clear();
                    }
                    if (getLoidListener != null) getLoidListener.update();
                    LogcatUtil.d("断开蓝牙");
                } else if (msg.obj instanceof GetConnectStatusSendMsg){
                    LogcatUtil.d("获取连接状态");
                }
            }
        }
    };

    /**
     * Registers at once, yet replies are ignored until startGet sets isRun.
     */
    public GetLoidOperation4() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    /**
     * A first sighting stores the record itself; later sightings copy each non-empty account
     * string over the cached one at the same index. Cached a and empty, plus new empty and b,
     * gives a and b.
     */
    private void addCache(UserInfo userInfo) {
        if (cacheUserInfoMap.containsKey(userInfo.getKey())) {
            UserInfo info = cacheUserInfoMap.get(userInfo.getKey());
            for (int i = 0; i < userInfo.pppoeAccounts.length; i++) {
                String tmp = userInfo.pppoeAccounts[i];
                if (!TextUtils.isEmpty(tmp)) {
                    info.pppoeAccounts[i] = tmp;
                }
            }
            cacheUserInfoMap.put(info.getKey(), info);
        } else {
            cacheUserInfoMap.put(userInfo.getKey(), userInfo);
        }
    }

    /**
     * A reappearing offline device becomes the only just-online entry, replacing any earlier one;
     * the device is then added to the front of allDevice unless already present.
     */
    private void addDevice(UserInfo info) {
        for (Iterator<Object> iterator = offLineDevice.iterator(); iterator.hasNext(); ) {
            UserInfo tmp = (UserInfo) iterator.next();
            if (info.equals(tmp)) {
                iterator.remove();
                onLineDevice.clear();
                onLineDevice.add(new RecyclerTitle("刚上线的设备：", 1));
                onLineDevice.add(tmp);
            }
        }
        if (allDevice.size() < 1) {
            allDevice.add(info);
        } else {
            boolean isHas = false;
            for (UserInfo tmp : (List<UserInfo>) (List) allDevice) {
                if (tmp.equals(info)) isHas = true;
            }
            if (!isHas) allDevice.add(0, info);
        }
    }
    //寻找离线设备
    private void findOffLineDevice() {
        for (UserInfo tmp1 : (List<UserInfo>) (List) allDevice) {
            boolean isLineDevice = false;
            for (UserInfo tmp2 : tmpUserInfos) {
                if (tmp1.equals(tmp2)){isLineDevice = true;}
            }
            //当前为离线设备
            if (!isLineDevice){
                //判断是否已经存在于offLineDevice
                boolean isExitOffLineDevice = false;
                for (UserInfo tmp3 : (List<UserInfo>) (List) offLineDevice) {
                    if (tmp3.equals(tmp1)) isExitOffLineDevice = true;
                }
                if (!isExitOffLineDevice){
                    offLineDevice.add(0,tmp1);
                    //刚上线的设备又离线时，清空刚上线列表
                    if (onLineDevice.size() == 2){
                        if (((UserInfo)onLineDevice.get(1)).equals(tmp1)){
                            onLineDevice.clear();
                        }
                    }
                }
            }
        }
        //离线设备需要更换缓存数据
        for (Object object:offLineDevice){
            if (object instanceof UserInfo){
                UserInfo userInfo = (UserInfo) object;
                if (cacheUserInfoMap.containsKey(userInfo.getKey())){
                    UserInfo cacheUserInfo = cacheUserInfoMap.get(userInfo.getKey());
                    for (int i=0;i<cacheUserInfo.pppoeAccounts.length;i++){
                        String tmp = cacheUserInfo.pppoeAccounts[i];
                        if (!TextUtils.isEmpty(tmp)){
                            userInfo.pppoeAccounts[i] = tmp;
                        }
                    }
                }
            }
        }

        if (offLineDevice.size() > 0){
            userInfos.addAll(offLineDevice);
            // Inserted after the rows at index 0, so the header leads the offline section of the
            // freshly cleared list.
            userInfos.add(0,new RecyclerTitle("离线设备：", offLineDevice.size()));
            LogcatUtil.d("离线设备数量："+offLineDevice.size());
            for (Object o:offLineDevice){
                if (o instanceof UserInfo){
                    LogcatUtil.d(((UserInfo) o).toString());
                }
            }
        }
    }

    /**
     * Keeps a reference rather than a copy, so the caller sees every later change to its list.
     */
    public void start(List<Object> userInfos) {
        this.userInfos = userInfos;
    }

    private boolean isRun = false;

    /**
     * Requests the home function and the connection status only after registering the handler, so
     * the replies are not dropped.
     */
    public void startGet() {
        if (tmpUserInfos.size() != 0)tmpUserInfos.clear();
        if (getLoidListener != null) getLoidListener.update1();
        ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.home));
        isRun = true;
        ServiceEngine.getServiceEngine().addHandler(handler);
        ServiceEngine.getServiceEngine().sendDataToService(new GetConnectStatusReadMsg());
    }

    /**
     * Stops and unregisters but keeps all lists, so a later startGet resumes with the known
     * devices.
     */
    public void stopGet() {
        isRun = false;
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    @Override
    public void close() {
        super.close();
        isRun = false;
        // Also discards queued messages so none are handled after closing.
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    private GetLoidListener getLoidListener;

    public void setGetLoidListener(GetLoidListener getLoidListener) {
        this.getLoidListener = getLoidListener;
    }

    /**
     * Callbacks run on the handler's thread while the lock is held.
     */
    public interface GetLoidListener {
        void update();

        void update(int index);

        void update1();

        void show();

        void hide();

        void setCardInfo(GetCardInfoReply cardInfo);

        void temperatureOver(double temperature);

        void setONURX(String rxpwr);

        void left();

        void right();

    }

}
