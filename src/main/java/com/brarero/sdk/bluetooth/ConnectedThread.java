/*
 * Owns the streams of a connected socket and runs the receive loop. Each chunk read is appended to
 * the shared ByteManager buffer, and every reply that paseData then yields goes to the listener.
 * connect must be called before start and before write, since it sets the streams. A read error
 * closes the socket and reports disConnect. A write error reports disConnect but leaves the socket
 * open.
 */
package com.brarero.sdk.bluetooth;

import android.bluetooth.BluetoothSocket;

import com.brarero.sdk.service.command.reply.BaseReply;
import com.brarero.sdk.service.command.reply.type.FailReply;
import com.brarero.sdk.util.LogcatUtil;
import com.brarero.sdk.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ConnectedThread extends Thread {

    private BluetoothSocket mmSocket;

    private BluetoothEngine.ConnectBluetoothListener connectBluetoothListener;

    // The stream to receive and send data
    private InputStream mmInStream;
    private OutputStream mmOutStream;

    /**
     * Loop flag for run: set at its start, cleared by cancel and on a read error.
     */
    private boolean isRead = false;

    public void connect(BluetoothSocket mmSocket,BluetoothEngine.ConnectBluetoothListener connectBluetoothListener) {
        this.connectBluetoothListener = connectBluetoothListener;
        this.mmSocket = mmSocket;
        // get data from bluetooth
        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        // get data stream
        try {
            // If either call throws, the error is ignored and any stream not yet obtained stays
            // null; run then ends through its exception path on the first available().
            tmpIn = mmSocket.getInputStream();
            tmpOut = mmSocket.getOutputStream();
        } catch (IOException e) {
        }

        mmInStream = tmpIn;
        mmOutStream = tmpOut;
    }

    public void run() {
        isRead = true;
        byte[] buffer = new byte[2048];
        int bufferIndex = 0;
        // read data from bluetooth continuous
        while (isRead) {
            try {
                // deal device communicate
                if (mmInStream.available() == 0) {
                    continue;
                }

                // Holds the count of bytes read this time, at most 2048.
                bufferIndex = mmInStream.read(buffer);
            } catch (Exception e) {
                e.printStackTrace();
                cancel();
                LogcatUtil.d("断开连接");
                isRead = false;
                if(connectBluetoothListener != null){
                    connectBluetoothListener.disConnect();
                }
                return;
            }
            // Copies only the bytes just read, since buffer is reused for the next read.
            byte[] bytes = new byte[bufferIndex];
            System.arraycopy(buffer,0,bytes,0,bytes.length);
            ByteManager.getByteManager().putData(bytes);

            BaseReply reply;
            // Passes on every reply the buffer can build now; the first null, meaning too few
            // bytes or a bad checksum, ends the batch until more data arrives.
            while ((reply = ByteManager.getByteManager().paseData()) != null) {

                if (reply instanceof FailReply) {
                    LogcatUtil.d(((FailReply) reply).msg);
                }

                if (connectBluetoothListener != null) {
                    connectBluetoothListener.readMsg(reply);
                }
            }

        }
    }

    /* Send data to the remote device */
    public void write(byte[] bytes) {
        try {
            LogcatUtil.d(StringUtil.bytesToHexString(bytes));
            mmOutStream.write(bytes);
        } catch (IOException e) {
            if(connectBluetoothListener != null){
                connectBluetoothListener.disConnect();
            }
        }
    }


    /**
     * Closing the socket ends the connection; the loop stops at its next isRead check.
     */
    public void cancel() {
        isRead = false;
        try {
            mmSocket.close();
        } catch (IOException e) {
        }
    }

}
