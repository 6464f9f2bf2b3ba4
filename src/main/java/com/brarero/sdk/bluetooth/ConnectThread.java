/*
 * Opens an RFCOMM client connection to one Bluetooth device and, once connected, hands the socket
 * to a ConnectedThread that reads and writes on it. The constructor creates the socket; run, on
 * this thread, cancels discovery, blocks in connect, then sets up the reader, reports
 * connectSuccess and starts it. Any failure to create or connect the socket is reported through
 * connectFail. write logs a label for the signal and forwards its bytes to the reader thread.
 * close closes the socket and stops the reader.
 */
package com.brarero.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.brarero.sdk.service.command.signal.GetCardInfoSignal;
import com.brarero.sdk.service.command.signal.GetLoidSignal;
import com.brarero.sdk.service.command.signal.GetONURssiSignal;
import com.brarero.sdk.service.command.signal.GetOpticalModuleInfoRequestSignal;
import com.brarero.sdk.service.command.signal.GetUncfgOnuListSignal;
import com.brarero.sdk.service.command.signal.IBaseSignal;
import com.brarero.sdk.service.command.signal.RogueOnuSignal;
import com.brarero.sdk.service.command.signal.SetPonModeRequestSignal;
import com.brarero.sdk.util.LogcatUtil;

import java.io.IOException;
import java.util.UUID;

public class ConnectThread extends Thread {

    /**
     * Set only by the constructor; null if socket creation failed or after close.
     */
    private BluetoothSocket mmSocket = null;
    private BluetoothAdapter mBluetoothAdapter;

    private BluetoothEngine.ConnectBluetoothListener connectBluetoothListener;

    private ConnectedThread connectedThread;

    public ConnectThread(BluetoothDevice mDevice, BluetoothAdapter mBluetoothAdapter
            , BluetoothEngine.ConnectBluetoothListener connectBluetoothListener) {
        this.mBluetoothAdapter = mBluetoothAdapter;
        this.connectBluetoothListener = connectBluetoothListener;

        // get BluetoothSocket to connect with given Bluetooth device
        BluetoothSocket tmp = null;
        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        try {
            tmp = mDevice.createRfcommSocketToServiceRecord(uuid);
        } catch (IOException e) {
            LogcatUtil.d(e);
            // mmSocket stays null on this path, so a later run fails through its
            // NullPointerException branch and reports connectFail again.
            connectBluetoothListener.connectFail();
            return;
        }

        if (mmSocket != null) {
            try {
                mmSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mmSocket = tmp;

    }

    public void run() {
        // cancel discovery because it will slow down connection
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }

        try {
            // connect to Bluetooth socket service
            mmSocket.connect();
        } catch (NullPointerException e) {
            // Reached when the constructor could not create the socket or close() already cleared
            // it; it is reported as a failed connect, the same as an I/O error.
            LogcatUtil.d(e);
            connectBluetoothListener.connectFail();
            close();
            return;
        } catch (IOException e) {
            LogcatUtil.d(e);
            connectBluetoothListener.connectFail();
            close();
            return;
        }

        LogcatUtil.d("连接成功");
        // Each successful connect gets a fresh reader over the same socket; connect must run
        // before start so the streams are set.
        connectedThread = new ConnectedThread();
        connectedThread.connect(mmSocket, connectBluetoothListener);
        // Success is reported once connectedThread has its streams, so a write made from inside
        // connectSuccess goes out.
        connectBluetoothListener.connectSuccess();
        connectedThread.start();
    }

    /**
     * Closing the socket also makes a connect() still blocking in run throw, which sends run down
     * its failure path.
     */
    public void close() {
        if (mmSocket != null) {
            try {
                mmSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (connectedThread != null) {
            connectedThread.cancel();
        }

        // Cleared so a repeat close skips the socket; connectedThread is kept, so write still
        // reaches it.
        mmSocket = null;
    }

    public void write(IBaseSignal signal){
        // The label depends only on the signal type, and for RogueOnuSignal on operation 3, 4 or
        // 5; any other case logs an empty string.
        String previewMsg = "";
        if(signal instanceof GetLoidSignal){
            previewMsg = "发送命令-------------------------获取LOID";
        }else if(signal instanceof GetONURssiSignal){
            previewMsg = "发送命令-------------------------获取RSSI";
        }else if(signal instanceof GetCardInfoSignal){
            previewMsg = "发送命令-------------------------获取板卡信息";
        }else if(signal instanceof GetOpticalModuleInfoRequestSignal){
            previewMsg = "发送命令-------------------------获取测量点光功率";
        }else if(signal instanceof RogueOnuSignal){
            RogueOnuSignal rogueOnuSignal = (RogueOnuSignal)signal;
            if(rogueOnuSignal.getOperation() == 3){
                previewMsg = "发送命令-------------------------测试流氓猫准备阶段";
            }else if(rogueOnuSignal.getOperation() == 4){
                previewMsg = "发送命令-------------------------测试流氓猫读取数据阶段";
            }else if(rogueOnuSignal.getOperation() == 5){
                previewMsg = "发送命令-------------------------关闭流氓猫模式";
            }
        }else if(signal instanceof SetPonModeRequestSignal){
            previewMsg = "发送命令-------------------------设置Pon模式";
        }else if(signal instanceof GetUncfgOnuListSignal){
            previewMsg = "发送命令-------------------------获取未上线设备";
        }
        LogcatUtil.d(previewMsg);

        // Before run has connected, or after connecting failed, the signal is dropped without
        // notice.
        if (connectedThread != null) {
            connectedThread.write(signal.getSignal());
        }
    }

}
