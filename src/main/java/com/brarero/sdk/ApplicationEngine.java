package com.brarero.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brarero.sdk.bluetooth.BluetoothEngine;
import com.brarero.sdk.service.FunctionEnum;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.serviceread.FunctionReadMsg;

/**
 * The UI side of the SDK: every message of the device service goes, on the main thread, through
 * MyParseMessageInstance2 to the one callback added here.
 */
public class ApplicationEngine {
    private static ApplicationEngine instance;

    public String voaVersion;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            MyParseMessageInstance2.getInstance().parseMessage(msg);
        }
    };

    private ApplicationEngine() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    public static synchronized ApplicationEngine getInstance() {
        if (instance == null) {
            instance = new ApplicationEngine();
        }
        return instance;
    }

    public boolean isConnectState() {
        return BluetoothEngine.getBluetoothEngine().getConnectStatus();
    }

    public void addCallBack(BrareroCallBack callBack) {
        ServiceEngine.getServiceEngine().addHandler(handler);
        MyParseMessageInstance2.getInstance().setCallBack(callBack);
    }

    public void removeCallback() {
        MyParseMessageInstance2.getInstance().setCallBack(null);
    }

    /** The home polling (card info, unregistered and registered ONU lists, optical power). */
    public void startGetDataG() {
        ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.newhome));
    }

    /** The same home polling, restarted after another mode (OTDR) has used the device. */
    public void startGetData() {
        startGetDataG();
    }

    public void stopGetDataG() {
        ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.close));
    }

    /** The JSON of the device lists as the callbacks get it. */
    public String getData() {
        return DataManager2.getInstance().getData();
    }

    public interface BrareroCallBack {
        void connectBluetoothSuccess();

        void dissConnectBluetooth();

        void connectBluetoothFail();

        void highTemperature(double celsius);

        void callBackData(String json);
    }
}
