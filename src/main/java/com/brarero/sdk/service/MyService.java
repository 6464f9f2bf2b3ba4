/*
 * Runs the device side of the SDK in a bound, sticky service whose messages are handled on a
 * background HandlerThread. Requests from ServiceEngine arrive through the Messenger returned by
 * onBind. Signal objects go to BluetoothEngine.sendData. The other read messages set the UI
 * Messenger, connect or disconnect Bluetooth, report the connection state or switch the device
 * function. Reply objects that reach serviceHandler go back to the UI Messenger and to
 * DataManager. They are dropped until ServiceEngine has sent its SetUiMessenger.
 */
package com.brarero.sdk.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;

import com.blankj.utilcode.util.LogUtils;
import com.brarero.sdk.bluetooth.BluetoothDeviceDTO;
import com.brarero.sdk.bluetooth.BluetoothEngine;
import com.brarero.sdk.service.command.signal.BaseSignal;
import com.brarero.sdk.service.command.signal.IBaseSignal;
import com.brarero.sdk.service.serviceread.ConnectBluetoothReadMsg;
import com.brarero.sdk.service.serviceread.DisConnectBluetoothReadMsg;
import com.brarero.sdk.service.serviceread.FunctionReadMsg;
import com.brarero.sdk.service.serviceread.GetConnectStatusReadMsg;
import com.brarero.sdk.service.serviceread.IServiceReadMsg;
import com.brarero.sdk.service.serviceread.SetUiMessenger;
import com.brarero.sdk.service.servicesend.GetConnectStatusSendMsg;
import com.brarero.sdk.service.servicesend.IServiceSendMsg;
import com.brarero.sdk.util.LogcatHelper;
import com.brarero.sdk.util.LogcatUtil;
import com.brarero.sdk.util.SharedPreferenceUtils;

public class MyService extends Service {
    private static final String TAG = "MyService";
    private ServiceHandler serviceHandler;
    private Looper serviceLooper;

    private NotificationManager notificationManager;
    private String notificationId = "100";
    private String notificationName = "FOH-100";
    private Messenger uiMessenger;

    /**
     * Everything here runs on the HandlerThread started in onCreate, so calls into BluetoothEngine
     * and changes to uiMessenger happen on one thread.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof IServiceReadMsg) {
                LogUtils.e(msg.obj.getClass());
                // IBaseSignal is tested before BaseSignal, so an object of both types takes the
                // first path. Objects of neither type are commands for the service itself.
                if (msg.obj instanceof IBaseSignal) {
                    BluetoothEngine.getBluetoothEngine().sendData((IBaseSignal) msg.obj);
                } else if (msg.obj instanceof BaseSignal) {
                    BluetoothEngine.getBluetoothEngine().sendData((BaseSignal) msg.obj);
                } else {
                    parseMessengerFromUI((IServiceReadMsg) msg.obj);
                }
            } else if (msg.obj instanceof IServiceSendMsg) {
                if (uiMessenger != null) {
                    try {
                        // A copy is sent because the Looper recycles the handled Message once
                        // handleMessage returns. DataManager sees the reply only after the send
                        // succeeds; a RemoteException skips it.
                        uiMessenger.send(Message.obtain(msg));
                        DataManager.getInstance().readData(msg.obj);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void parseMessengerFromUI(IServiceReadMsg obj) {
        if (obj instanceof SetUiMessenger) {
            uiMessenger = ((SetUiMessenger) obj).getUiMessenger();
        } else if (obj instanceof ConnectBluetoothReadMsg) {
            BluetoothDeviceDTO bluetoothDeviceDTO = ((ConnectBluetoothReadMsg) obj).bluetoothDeviceDTO;
            BluetoothEngine.getBluetoothEngine().connectBluetooth(bluetoothDeviceDTO);
        } else if (obj instanceof DisConnectBluetoothReadMsg) {
            BluetoothEngine.getBluetoothEngine().disConnectBluetooth();
        } else if (obj instanceof GetConnectStatusReadMsg) {
            boolean connectStatus = BluetoothEngine.getBluetoothEngine().getConnectStatus();
            GetConnectStatusSendMsg getConnectStatusSendMsg = new GetConnectStatusSendMsg(connectStatus);
            // The state is posted back to this handler as a send message, so it reaches the UI
            // through the same branch as device replies.
            serviceHandler.sendMessage(Message.obtain(null, 0, getConnectStatusSendMsg));
        } else if (obj instanceof FunctionReadMsg) {
            // While the device is disconnected, the function request is dropped and no reply is
            // sent.
            if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
                FunctionReadMsg functionReadMsg = (FunctionReadMsg) obj;
                BluetoothEngine.getBluetoothEngine().switchModel(functionReadMsg.functionEnum);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // serviceHandler already exists here because onCreate runs before onBind.
        Messenger messenger = new Messenger(serviceHandler);
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogcatUtil.d("onCreate");
        HandlerThread handlerThread = new HandlerThread("Myservice", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        serviceLooper = handlerThread.getLooper();
        serviceHandler = new ServiceHandler(serviceLooper);
        BluetoothEngine.getBluetoothEngine().init(serviceHandler);
        // Log capture starts only when the stored setting is on, but onDestroy stops it either
        // way.
        if (SharedPreferenceUtils.get()) {
            LogcatUtil.d("开始保存日志");
            LogcatHelper.getInstance(this).start();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogcatUtil.d("断开连接");
        LogcatHelper.getInstance(this).stop();
    }
}
