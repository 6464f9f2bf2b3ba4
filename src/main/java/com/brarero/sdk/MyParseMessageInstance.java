/*
 * Dispatches service Messages on the type of message.obj. Connection events go straight to the
 * listener, while LOID, card and optical-module replies are stored in DataManager. A JSON snapshot
 * from DataManager is passed to callBackData once a batch is complete. That happens on the last
 * LOID reply when the optical-power setting is off, and otherwise on a later matching optical
 * reply. parseMessage is synchronized on the singleton, so messages are handled one at a time.
 */
package com.brarero.sdk;

import android.os.Message;

import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.GetLoidReply;
import com.brarero.sdk.service.command.reply.GetOpticalModuleinfoReply;
import com.brarero.sdk.service.servicesend.ConnectFailSendMsg;
import com.brarero.sdk.service.servicesend.ConnectSuccessSendMsg;
import com.brarero.sdk.service.servicesend.DisConnectSendMsg;
import com.brarero.sdk.util.LogcatUtil;
import com.brarero.sdk.util.SharedPreferenceUtils;

/**
 * Routes service Messages to one BrareroCallBack, with device and card data kept in DataManager.
 */
public class MyParseMessageInstance {
    private static final MyParseMessageInstance ourInstance = new MyParseMessageInstance();

    public static MyParseMessageInstance getInstance() {
        return ourInstance;
    }

    private String data;
    /**
     * onuId of the most recent LOID reply; the optical reply that ends a batch must carry this
     * same onuId.
     */
    private int onuId = 0;
    private ApplicationEngine.BrareroCallBack mBrareroCallBack;

    private MyParseMessageInstance() {
    }

    public void setCallBack(ApplicationEngine.BrareroCallBack mBrareroCallBack) {
        // The argument always replaces the stored listener, null included.
        if (mBrareroCallBack != null) this.mBrareroCallBack = null;
        this.mBrareroCallBack = mBrareroCallBack;
    }

    private synchronized void setData(String jsonData) {
        data = jsonData;
    }

    private synchronized String getData() {
        return data;
    }

    public synchronized void parseMessage(Message message) {
        if (message.obj instanceof ConnectSuccessSendMsg) {
            if (mBrareroCallBack != null) {
                mBrareroCallBack.connectBluetoothSuccess();
            } else {
                LogcatUtil.d("没有添加监听");
            }
        } else if (message.obj instanceof DisConnectSendMsg) {
            if (mBrareroCallBack != null) {
                mBrareroCallBack.dissConnectBluetooth();
            } else {
                LogcatUtil.d("没有添加监听");
            }
        } else if (message.obj instanceof ConnectFailSendMsg) {
            if (mBrareroCallBack != null) {
                mBrareroCallBack.connectBluetoothFail();
            } else {
                LogcatUtil.d("没有添加监听");
            }
        } else if (message.obj instanceof GetLoidReply) {
            GetLoidReply receiveData = (GetLoidReply) message.obj;
            UserInfo userInfo = new UserInfo(receiveData);
            onuId = userInfo.onuId;
            DataManager.getInstance().addDevice(userInfo);
            // Example: a reply with loidIndex 5 and loidTotal 5 finishes the batch only if
            // DataManager then holds 5 devices; offline users are worked out before any snapshot
            // is taken.
            if (receiveData.loidIndex == receiveData.loidTotal && receiveData.loidTotal == DataManager.getInstance().getDeviceSize()) {
                DataManager.getInstance().findOffUserInfos();
                if (!SharedPreferenceUtils.getOpticalPower()) {
                    getTmpData();
                }
            }
        } else if (message.obj instanceof GetCardInfoReply) {

            GetCardInfoReply deviceInfo = (GetCardInfoReply) message.obj;
            DataManager.getInstance().addCardInfo(deviceInfo);
            // Card data is stored whatever the temperature; the listener hears about it only above
            // 80.
            if (deviceInfo.getCardTemperatureValue() > 80.0f) {//温度大于80度提示
                if (mBrareroCallBack != null) {
                    mBrareroCallBack.highTemperature(deviceInfo.getCardTemperatureValue());
                } else {
                    LogcatUtil.d("没有添加监听");
                }
            }
        } else if (message.obj instanceof GetOpticalModuleinfoReply) {
            GetOpticalModuleinfoReply receiveData = (GetOpticalModuleinfoReply) message.obj;
            DataManager.getInstance().addOpticalPower(receiveData);
            // With the optical-power setting off, the snapshot was already sent on the last LOID
            // reply, so optical replies only clear online-user data.
            if (!SharedPreferenceUtils.getOpticalPower()) {
                //清空已上线用户数据
                DataManager.getInstance().clearOnUserInfo();
                return;
            }
            // Flag -1 together with the last LOID's onuId sends the snapshot, and the online-user
            // data is cleared afterwards.
            if (receiveData.flag == -1 && onuId == receiveData.onuid) {
                getTmpData();
                //清空已上线用户数据
                DataManager.getInstance().clearOnUserInfo();
            }
        }
    }

    /**
     * Stores the current DataManager snapshot in data and passes it on; without a listener only a
     * log line is written.
     */
    private synchronized void getTmpData() {
        setData(DataManager.getInstance().getData());
        if (mBrareroCallBack != null) {
            mBrareroCallBack.callBackData(getData());
        } else {
            LogcatUtil.d("没有添加监听");
        }
    }

    public void clear() {
        DataManager.getInstance().clearAllData();
    }
}
