/*
 * Links one classic Bluetooth connection, made through BTManager, to an app service that listens
 * on an Android Handler. A single shared instance registers itself as the BTManager observer,
 * opens a connection with connectBluetooth and tracks its state in isConnect. Bytes arriving in
 * onRead are either passed on raw as a StringReply or fed to ByteManager, which cuts them into
 * frames; each parsed reply goes to the Handler and to ModelManager. Connection events become
 * IServiceSendMsg objects on the same Handler, so init must supply it first. updateFirmWare runs a
 * YModem transfer over the connection's streams, and every sendData returns early until that
 * transfer ends.
 */
package com.brarero.sdk.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.wandersnail.bluetooth.BTManager;
import cn.wandersnail.bluetooth.ConnectCallback;
import cn.wandersnail.bluetooth.Connection;
import cn.wandersnail.bluetooth.EventObserver;
import cn.wandersnail.bluetooth.WriteCallback;

import com.blankj.utilcode.util.LogUtils;
import com.brarero.sdk.bluetooth.model.ModelManager;
import com.brarero.sdk.service.FunctionEnum;
import com.brarero.sdk.service.command.reply.BaseReply;
import com.brarero.sdk.service.command.reply.StringReply;
import com.brarero.sdk.service.command.reply.type.FailReply;
import com.brarero.sdk.service.command.signal.BaseSignal;
import com.brarero.sdk.service.command.signal.IBaseSignal;
import com.brarero.sdk.service.servicesend.BTDisconnectSendMsg;
import com.brarero.sdk.service.servicesend.ConnectFailSendMsg;
import com.brarero.sdk.service.servicesend.ConnectSuccessSendMsg;
import com.brarero.sdk.service.servicesend.DisConnectSendMsg;
import com.brarero.sdk.service.servicesend.IServiceSendMsg;
import com.brarero.sdk.util.LogcatUtil;
import com.brarero.sdk.util.StringUtil;
import com.brarero.upgrade.ymodem.YModem;
import com.brarero.upgrade.ymodem.YModemUpgradeCallBack;

import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.UUID;

public class BluetoothEngine implements EventObserver {
    private static BluetoothEngine bluetoothEngine;
    /**
     * Row types returned by BluetoothDeviceDTO.getItemType; the two values must stay different for
     * a list to tell headers from content.
     */
    public static int ITEM_HEADER = 1; //标题类型
    public static int ITEM_CONTENT = 2; //内容元素
    /**
     * Request code given to startActivityForResult in openBluetooth, so the calling activity can
     * recognise the enable-Bluetooth result by this value.
     */
    public static final int OPEN_BLUETOOTH = 10;

    /**
     * The first call builds the one instance. Its constructor fetches the adapter and registers
     * the observer, so every later caller shares the same connection, flags and ModelManager.
     */
    public static BluetoothEngine getBluetoothEngine() {

        if (bluetoothEngine == null) {
            syncEngine();
        }
        return bluetoothEngine;
    }

    private static void syncEngine() {

        if (bluetoothEngine == null) {
            bluetoothEngine = new BluetoothEngine();
        }
    }

    /**
     * The handler receives both BaseReply and IServiceSendMsg objects as Message.obj, all with
     * what 0, so it must tell them apart by type. Until this is called, readMsg and sendMsg drop
     * everything.
     */
    public void init(Handler handler) {
        this.mServiceHandler = handler;
    }

    private BluetoothAdapter bluetoothAdapter;
    private Connection connection;
    private Handler mServiceHandler;
    /**
     * Set true only in the connect success callback. It is cleared on connect failure, disconnect,
     * release and disConnectBluetooth, and every write checks it.
     */
    private boolean isConnect = false;
    private ModelManager modelManager;
    /**
     * True while a YModem transfer runs; every sendData variant returns at once while it is set.
     */
    private boolean isUpdrade = false;
    /**
     * Kept from the last updateFirmWare call so that onConnectionStateChanged can report
     * bluetoothDisconnect to it.
     */
    private UpgradeCallBack callBack;

    /**
     * When true, onRead hands raw bytes over as a StringReply, skipping frame parsing and
     * ModelManager. Each sendData variant sets it, and the first two always reset it to false.
     */
    private boolean notHandle = false;

    private BluetoothEngine() {
        getBluetoothAdapter();
        modelManager = new ModelManager();
    }

    /**
     * The observer is registered in the same step as the first non-null adapter fetch. isOpen
     * reports false while the adapter is still null.
     */
    public BluetoothAdapter getBluetoothAdapter() {
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            BTManager.getInstance().registerObserver(this);
        }
        return bluetoothAdapter;
    }

    /**
     * 判断蓝牙是否开启
     */
    public boolean isOpen() {
        if (bluetoothAdapter == null) {
            return false;
        }
        return bluetoothAdapter.isEnabled();
    }

    /**
     * 获取蓝牙配对的设备
     */
    public Set<BluetoothDevice> getBondedDevices() {
        return bluetoothAdapter.getBondedDevices();
    }

    /**
     * 开启蓝牙请求框
     */
    public void openBluetooth(Activity activity) {
        // Nothing happens when Bluetooth is already on; otherwise the system dialog opens and its
        // answer comes back to the activity under OPEN_BLUETOOTH.
        if (!bluetoothAdapter.isEnabled()) {
            //蓝牙未开启
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBtIntent, OPEN_BLUETOOTH);
        }
    }

    /**
     * 取消蓝牙搜索
     */
    public void cancelDiscovery() {
        BTManager.getInstance().stopDiscovery();
    }

    /**
     * 开始蓝牙搜索
     */
    public void startDiscovery() {
        BTManager.getInstance().startDiscovery();
    }

    /**
     * 连接蓝牙
     */
    public void connectBluetooth(final BluetoothDeviceDTO bluetoothDeviceDTO) {
        // Each call replaces the stored Connection. The result arrives later in the callback, and
        // isConnect stays as it was until onSuccess or onFail runs.
        connection = BTManager.getInstance().createConnection(bluetoothDeviceDTO.bluetoothDevice, null);
        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        connection.connect(uuid, new ConnectCallback() {
            @Override
            public void onSuccess() {
                LogcatUtil.d("连接成功");
                sendMsg(new ConnectSuccessSendMsg());
                isConnect = true;
            }

            @Override
            public void onFail(String msg, Throwable e) {
                LogcatUtil.d("连接失败");
                sendMsg(new ConnectFailSendMsg());
                isConnect = false;
            }
        });
    }

    @Override
    public void onRead(BluetoothDevice device, byte[] bytes) {
        LogUtils.d("BTRc>>>>>>" + StringUtil.bytesToHexString(bytes));
        // Raw mode: the whole chunk goes to the service unparsed and nothing is queued in
        // ByteManager.
        if (notHandle) {
            readMsg(new StringReply(bytes));
            return;
        }
        //region 基础解析
        byte[] tmpData = new byte[bytes.length];
        System.arraycopy(bytes, 0, tmpData, 0, tmpData.length);
        ByteManager.getByteManager().putData(tmpData);
        BaseReply reply;
        // Drains every complete frame now buffered. A null return (empty queue, partial frame,
        // dropped bad length or CRC mismatch) ends this pass, and any leftover bytes wait for the
        // next onRead. FailReply objects also reach the handler and ModelManager.
        while (true) {
            reply = ByteManager.getByteManager().paseData();
            if (reply == null) {
                return;
            }

            if (reply instanceof FailReply) {
                FailReply failReply = (FailReply) reply;
                System.out.println(">>>>>>" + failReply.msg);
            }
            readMsg(reply);
            //回调给modelManager进行处理
            modelManager.readData(reply);
        }
        // endregion
    }

    //通过Message传递给服务
    private void readMsg(final BaseReply reply) {
        if (mServiceHandler != null) {
            Message message = Message.obtain(null, 0, reply);
            mServiceHandler.sendMessage(message);
        }

    }

    @Override
    public void onConnectionStateChanged(BluetoothDevice device, int state) {
        // DISCONNECTED also calls disConnectBluetooth, which posts a second DisConnectSendMsg and
        // closes all connections and ModelManager. RELEASED only posts the two messages and
        // notifies the upgrade callback.
        switch (state) {
            case STATE_DISCONNECTED:
                LogcatUtil.e(">>>>>>蓝牙断开");
                sendMsg(new DisConnectSendMsg());
                sendMsg(new BTDisconnectSendMsg());
                disConnectBluetooth();
                if (callBack != null) {
                    callBack.bluetoothDisconnect();
                }
                isConnect = false;
                break;

            case STATE_RELEASED:
                LogcatUtil.e(">>>>>>蓝牙连接被释放");
                sendMsg(new DisConnectSendMsg());
                sendMsg(new BTDisconnectSendMsg());
                if (callBack != null) {
                    callBack.bluetoothDisconnect();
                }
                isConnect = false;
                break;
        }
    }

    /**
     * Wraps the event with what 0, the same as replies, so the handler tells them apart by the
     * object type.
     */
    private void sendMsg(IServiceSendMsg msg) {
        if (mServiceHandler == null) {
            return;
        }
        Message msgObj = Message.obtain(null, 0, msg);
        mServiceHandler.sendMessage(msgObj);
    }

    /**
     * 发送数据
     */
    public void sendData(BaseSignal baseSignal) {
        // Resets raw mode, so replies to this signal go through frame parsing. The write callback
        // is empty, so write results are never reported; when not connected the service gets a
        // DisConnectSendMsg instead.
        notHandle = false;
        if (isUpdrade) {
            return;
        }
        LogUtils.d("BTSd>>>>>>" + StringUtil.bytesToHexString(baseSignal.getSignal()));
        if (connection != null && isConnect) {
            connection.write("1", baseSignal.getSignal(), new WriteCallback() {
                @Override
                public void onWrite(BluetoothDevice bluetoothDevice, String s, byte[] bytes, boolean b) {

                }
            });
        } else {
            sendMsg(new DisConnectSendMsg());
        }
    }

    /**
     * Same path as the BaseSignal variant, for any IBaseSignal.
     */
    public void sendData(IBaseSignal iBaseSignal) {
        notHandle = false;
        if (isUpdrade) {
            return;
        }
        LogUtils.d("BTSd>>>>>>" + StringUtil.bytesToHexString(iBaseSignal.getSignal()));
        if (connection != null && isConnect) {
            connection.write("1", iBaseSignal.getSignal(), new WriteCallback() {
                @Override
                public void onWrite(BluetoothDevice bluetoothDevice, String s, byte[] bytes, boolean b) {

                }
            });
        } else {
            sendMsg(new DisConnectSendMsg());
        }
    }

    /**
     * Lets the caller choose raw mode for the reply. The flag is set even when the write is then
     * skipped.
     */
    public void sendData(BaseSignal baseSignal, boolean notHandle) {
        this.notHandle = notHandle;
        if (isUpdrade) {
            return;
        }
        LogUtils.d("BTSd>>>>>>" + StringUtil.bytesToHexString(baseSignal.getSignal()));
        if (connection != null && isConnect) {
            connection.write("1", baseSignal.getSignal(), new WriteCallback() {
                @Override
                public void onWrite(BluetoothDevice bluetoothDevice, String s, byte[] bytes, boolean b) {

                }
            });
        } else {
            sendMsg(new DisConnectSendMsg());
        }
    }

    public void sendData(String data, boolean notHandle) {

        if (isUpdrade) {
            return;
        }
        LogUtils.d("BTSd>>>>>>" + data);
        if (connection != null && isConnect) {
            // Here the mode changes only when connected; if not connected, the previous notHandle
            // value stays.
            this.notHandle = notHandle;
            connection.write("tag", data.getBytes(), new WriteCallback() {
                @Override
                public void onWrite(BluetoothDevice bluetoothDevice, String s, byte[] bytes, boolean b) {

                }
            });
        } else {
            sendMsg(new DisConnectSendMsg());
        }
    }

    /**
     * 更新固件（进入升级模式）
     * 升级时关闭底层读取，升级完成或失败后再重新开启
     */
    public void updateFirmWare(String filePath, final UpgradeCallBack callBack) {
        // The callback is stored before the connection check, so even a refused start replaces the
        // earlier callback used for disconnect reports.
        this.callBack = callBack;
        if (connection == null || !isConnect) {
            sendMsg(new DisConnectSendMsg());
            callBack.onFail("Bluetooth is not connected");
            return;
        }
        // Both flags must be set before the transfer starts: the connection is switched to upgrade
        // mode, and isUpdrade stops sendData from writing into the YModem stream.
        connection.setUpdateFirmware(true);
        isUpdrade = true;
        File file = new File(filePath);
        // YModem talks over the connection's raw streams. The finish and fail callbacks clear both
        // flags before forwarding, so normal traffic can resume afterwards.
        YModem yModem = new YModem(connection.getBTInputStream(), connection.getBTOutputStream(), new YModemUpgradeCallBack() {
            @Override

            public void startConnect() {
                callBack.startConnect();
            }

            @Override
            public void startSend() {
                callBack.startSend();
            }

            @Override
            public void sendProgress(int i) {
                callBack.sendProgress(i);
            }

            @Override
            public void sendFinish() {
                connection.setUpdateFirmware(false);
                isUpdrade = false;
                callBack.sendFinish();
            }

            @Override
            public void onFail(String s) {
                LogcatUtil.e(">>>>>>" + s);
                connection.setUpdateFirmware(false);
                isUpdrade = false;
                callBack.onFail(s);
            }
        });
        try {
            yModem.send(file);
        } catch (IOException e) {
            e.printStackTrace();
            // As onFail: the link goes back to normal reading and the caller hears of it.
            if (connection != null) connection.setUpdateFirmware(false);
            isUpdrade = false;
            callBack.onFail(e.toString());
        }
    }

    public boolean getConnectStatus() {
        return isConnect;
    }

    public void clearAllOnu() {
        if (modelManager != null) {
            modelManager.clearAllOnu();
        }
    }

    /**
     * Posts DisConnectSendMsg and clears isConnect before closing the links, and shuts
     * ModelManager down as well.
     */
    public void disConnectBluetooth() {
        LogcatUtil.d("断开蓝牙");
        sendMsg(new DisConnectSendMsg());
        isConnect = false;
        BTManager.getInstance().disconnectAllConnections();
        if (modelManager != null) {
            modelManager.close();
        }
    }

    /**
     * Closes only ModelManager; the connection and isConnect are left as they are.
     */
    public void modelManagerClose() {
        if (modelManager != null) {
            modelManager.close();
        }
    }

    /**
     * 改变Pon口模式
     */
    public void switchModel(FunctionEnum functionEnum) {
        // Hands the mode change to ModelManager, which also receives every parsed reply in onRead.
        modelManager.switchModel(functionEnum);
    }

    public void sendDataTest() {
    }

    /**
     * 蓝牙连接
     */
    public interface ConnectBluetoothListener {
        void connectSuccess();  //蓝牙连接成功

        void connectFail(); //蓝牙连接失败

        void disConnect();  //蓝牙断开连接

        void readMsg(byte[] data);

        void readMsg(BaseReply baseReply);
    }

    /**
     * 更新固件接口回调
     */
    public interface UpgradeCallBack {

        void startConnect();

        void startSend();

        void sendProgress(int progress);

        void sendFinish();

        void onFail(String msg);

        /**
         * Called from onConnectionStateChanged on both disconnect and release, whether or not a
         * transfer is running, provided updateFirmWare has stored a callback.
         */
        void bluetoothDisconnect();
    }
}
