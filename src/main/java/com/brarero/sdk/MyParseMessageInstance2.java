/*
 * Same dispatch as MyParseMessageInstance but backed by DataManager2, with three additions.
 * Unregistered-ONU replies are stored, every callback is also gated by the public canSendData
 * flag, and card replies decide whether the device version takes the new or the old read path. On
 * the new path each card reply clears the online and unregistered data, and any optical reply with
 * flag -1 delivers the snapshot. On the old path delivery follows the LOID and optical rules of
 * the first dispatcher.
 */
package com.brarero.sdk;

import android.os.Message;
import android.text.TextUtils;

import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.GetLoidReply;
import com.brarero.sdk.service.command.reply.GetOpticalModuleinfoReply;
import com.brarero.sdk.service.command.reply.GetUncfgOnuListReply;
import com.brarero.sdk.service.servicesend.ConnectFailSendMsg;
import com.brarero.sdk.service.servicesend.ConnectSuccessSendMsg;
import com.brarero.sdk.service.servicesend.DisConnectSendMsg;
import com.brarero.sdk.util.LogcatUtil;
import com.brarero.sdk.util.SharedPreferenceUtils;

/**
 * packageName com.brarero.sdk
 */
public class MyParseMessageInstance2 {
    private static final MyParseMessageInstance2 ourInstance = new MyParseMessageInstance2();

    public static MyParseMessageInstance2 getInstance() {
        return ourInstance;
    }

    private String data;
    private int onuId = 0;
    private ApplicationEngine.BrareroCallBack mBrareroCallBack;
    /**
     * When false, every callback is suppressed and only logged, while replies are still stored in
     * DataManager2.
     */
    public boolean canSendData = true;

    private MyParseMessageInstance2() {
    }

    public void setCallBack(ApplicationEngine.BrareroCallBack mBrareroCallBack) {
        // The argument always replaces the stored listener, null included.
        if (mBrareroCallBack != null) this.mBrareroCallBack = null;
        this.mBrareroCallBack = mBrareroCallBack;
    }

    private synchronized void setData(String jsonData) {
        // An empty snapshot keeps the previous one, so callBackData then repeats the last
        // non-empty data, or null before any has arrived.
        if (TextUtils.isEmpty(jsonData)) {
            return;
        }
        data = jsonData;
    }

    private synchronized String getData() {
        return data;
    }

    /**
     * Starts false and is changed only by card replies; it selects how card and optical replies
     * are handled.
     */
    private boolean isNewVersion = false;

    public synchronized void parseMessage(Message message) {
        if (message.obj instanceof ConnectSuccessSendMsg) {
            if (mBrareroCallBack != null && canSendData) {
                mBrareroCallBack.connectBluetoothSuccess();
            } else {
                LogcatUtil.d("没有添加监听");
            }
        } else if (message.obj instanceof DisConnectSendMsg) {
            if (mBrareroCallBack != null && canSendData) {
                mBrareroCallBack.dissConnectBluetooth();
            } else {
                LogcatUtil.d("没有添加监听");
            }
        } else if (message.obj instanceof ConnectFailSendMsg) {
            if (mBrareroCallBack != null && canSendData) {
                mBrareroCallBack.connectBluetoothFail();
            } else {
                LogcatUtil.d("没有添加监听");
            }
        } else if (message.obj instanceof GetLoidReply) {
            GetLoidReply receiveData = (GetLoidReply) message.obj;
            UserInfo userInfo = new UserInfo(receiveData);
            onuId = userInfo.onuId;
            DataManager2.getInstance().addDevice(userInfo);
            // Same completion test as the first dispatcher, checked against DataManager2's device
            // count.
            if (receiveData.loidIndex == receiveData.loidTotal && receiveData.loidTotal == DataManager2.getInstance().getDeviceSize()) {
                DataManager2.getInstance().findOffUserInfos();
                if (!SharedPreferenceUtils.getOpticalPower()) {
                    LogcatUtil.d("获取数据");
                    getTmpData();
                }
            }
        } else if (message.obj instanceof GetUncfgOnuListReply) {
            GetUncfgOnuListReply receiveData = (GetUncfgOnuListReply) message.obj;
            //去掉无效数据量
            if (receiveData.loidTotal == 0) {
                return;
            }
            UserInfo userInfo = new UserInfo(receiveData);
            DataManager2.getInstance().addUncfgDevice(userInfo);
        } else if (message.obj instanceof GetCardInfoReply) {
            GetCardInfoReply deviceInfo = (GetCardInfoReply) message.obj;
            DataManager2.getInstance().addCardInfo(deviceInfo);
            // On the new path every card reply empties the online and unregistered lists held by
            // DataManager2.
            if (isNewVersion) {
                DataManager2.getInstance().clearOnUserInfo();
                DataManager2.getInstance().clearUncfgDevice();
            }
            if (deviceInfo.getCardTemperatureValue() > 80.0f) {//温度大于80度提示
                if (mBrareroCallBack != null && canSendData) {
                    mBrareroCallBack.highTemperature(deviceInfo.getCardTemperatureValue());
                } else {
                    LogcatUtil.d("没有添加监听");
                }
            }
            // Only card replies with voaFlag 118 re-evaluate the version; other card replies leave
            // isNewVersion as it was.
            if (deviceInfo.voaFlag == 118) {
                String version = deviceInfo.getVersion();
                // start points just past the first "_". When there is no "_", indexOf gives -1, so
                // start becomes 0.
                int start = version.indexOf("_");
                start++;
                // start 为 0 表示版本号中没有 "_"
                if (start == 0 || (start + 6) > version.length()) {
                    isNewVersion = false;
                    return;
                } else {
                    // Example: version "V1_190500A" gives start 3 and substring(3, 9) "190500", so
                    // ver is 190500 and the new path is chosen; "V1_1904" is too short and keeps
                    // the old path.
                    int ver = Integer.parseInt(version.substring(start, start + 6));
                    LogcatUtil.d("当前版本：" + ver);
                    if (ver < 190416) {//版本号不小于190416的设备使用新方式读取，否则使用老方式
                        isNewVersion = false;
                    } else {
                        isNewVersion = true;
                    }
                }
            }
        } else if (message.obj instanceof GetOpticalModuleinfoReply) {
            GetOpticalModuleinfoReply receiveData = (GetOpticalModuleinfoReply) message.obj;
            DataManager2.getInstance().addOpticalPower(receiveData);
            // On the new path any optical reply with flag -1 sends the snapshot, with no onuId
            // match, no optical-power check and no clearing of online data.
            if (isNewVersion) {
                if (receiveData.flag == -1) {
                    LogcatUtil.d("获取数据");
                    getTmpData();
                }
            } else {
                //如果是老版本
                if (!SharedPreferenceUtils.getOpticalPower()) {
                    //清空已上线用户数据
                    DataManager2.getInstance().clearOnUserInfo();
                    return;
                }
                if (receiveData.flag == -1 && onuId == receiveData.onuid) {
                    LogcatUtil.d("获取数据");
                    getTmpData();
                    //清空已上线用户数据
                    DataManager2.getInstance().clearOnUserInfo();
                }
            }
        }
    }

    private synchronized void getTmpData() {
        setData(DataManager2.getInstance().getData());
        // Delivery needs both a listener and canSendData.
        if (mBrareroCallBack != null && canSendData) {
            mBrareroCallBack.callBackData(getData());
        } else {
            LogcatUtil.d("没有添加监听");
        }
    }

    public void clear() {
        DataManager2.getInstance().clearAllData();
    }
}
