/*
 * Routes each service Message by the runtime type of msg.obj: connection-state messages become
 * BrareroCallBack events, and device replies are stored in DataManager. LOID replies record the
 * latest ONU id and, once the last reply of a complete set has arrived, start a scan in
 * DataManager. An optical-module reply flagged -1 for that same ONU id snapshots DataManager's
 * data, passes it to the callback and clears the stored user info. The callback, onuId and
 * snapshot live on the one shared instance, and parseMessage is synchronized so that messages are
 * handled one at a time.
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

/**
 * Process-wide singleton that turns service messages into BrareroCallBack events and stores
 * device replies in DataManager.
 */
public class ParseMessageInstance {
    private static final ParseMessageInstance ourInstance = new ParseMessageInstance();
    private String data;
    /**
     * ONU id of the most recent LOID reply, starting at 0; optical replies are compared against it
     * to decide when a device's data is complete.
     */
    private int onuId = 0;
    private ApplicationEngine.BrareroCallBack mBrareroCallBack;

    public static ParseMessageInstance getInstance() {
        return ourInstance;
    }

    private ParseMessageInstance() {
    }


    /**
     * Replaces the single listener; passing null removes it, and each callback use in parseMessage
     * checks for null first.
     */
    public void setCallBack(ApplicationEngine.BrareroCallBack brareroCallBack) {
        if (brareroCallBack != null) {
            mBrareroCallBack = null;
        }
        mBrareroCallBack = brareroCallBack;
    }

    private synchronized void setData(String data) {
        this.data = data;
    }

    public synchronized String getData() {
        return data;
    }


    /**
     * Only the first matching instanceof branch runs; an obj of any other type, or a null obj, has
     * no effect.
     */
    public synchronized void parseMessage(Message msg) {
        if (msg.obj instanceof ConnectSuccessSendMsg) {
            if (mBrareroCallBack != null) {
                mBrareroCallBack.connectBluetoothSuccess();
            }
        } else if (msg.obj instanceof DisConnectSendMsg) {
            if (mBrareroCallBack != null) {
                mBrareroCallBack.dissConnectBluetooth();
            }
        } else if (msg.obj instanceof ConnectFailSendMsg) {
            if (mBrareroCallBack != null) {
                mBrareroCallBack.connectBluetoothFail();
            }
        } else if (msg.obj instanceof GetLoidReply) {
            GetLoidReply loidReply = (GetLoidReply) msg.obj;
            UserInfo userInfo = new UserInfo(loidReply);
            // Kept so that the later optical-module reply for this ONU can be recognised below.
            onuId = userInfo.onuId;
            DataManager.getInstance().addDevice(userInfo);
            // The scan runs only on the last index and when DataManager holds exactly loidTotal
            // devices; for example, index 3 of total 3 with 3 stored devices triggers it, while a
            // count of 2 or 4 does not.
            if (loidReply.loidIndex == loidReply.loidTotal && loidReply.loidTotal == DataManager.getInstance().getDeviceSize()) {
                DataManager.getInstance().findOffUserInfos();
            }
        } else if (msg.obj instanceof GetCardInfoReply) {
            GetCardInfoReply cardReply = (GetCardInfoReply) msg.obj;
            DataManager.getInstance().addCardInfo(cardReply);
            // The comparison is strictly greater than 80, so a reading of exactly 80 stores the
            // card info but raises no event.
            if (cardReply.getCardTemperatureValue() > 80 && mBrareroCallBack != null) {
                mBrareroCallBack.highTemperature(cardReply.getCardTemperatureValue());
            }

        } else if (msg.obj instanceof GetOpticalModuleinfoReply) {
            GetOpticalModuleinfoReply opticalReply = (GetOpticalModuleinfoReply) msg.obj;
            DataManager.getInstance().addOpticalPower(opticalReply);
            if (opticalReply.flag == -1 && onuId == opticalReply.onuid) {
                // The snapshot is stored before the callback runs, so getData returns the same
                // string the listener receives; clearOnUserInfo then resets DataManager for the
                // next round.
                setData(DataManager.getInstance().getData());
                if (mBrareroCallBack != null) {
                    mBrareroCallBack.callBackData(getData());
                }
                DataManager.getInstance().clearOnUserInfo();
            }
        }
    }


    /**
     * Clears only DataManager; the snapshot, onuId and callback stay as they are.
     */
    public void clear() {
        DataManager.getInstance().clearAllData();
    }

}
