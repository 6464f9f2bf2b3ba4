/*
 * Parses on its own thread: it keeps draining replies from the shared ByteManager buffer and hands
 * each to the listener until cancel clears the flag. putBytes lets another thread feed bytes into
 * that same buffer. The loop never sleeps, so it polls continuously while running.
 */
package com.brarero.sdk.bluetooth;

import com.brarero.sdk.service.command.reply.BaseReply;
import com.brarero.sdk.service.command.reply.type.FailReply;
import com.brarero.sdk.util.LogcatUtil;

public class ParseThread extends Thread {

    private BluetoothEngine.ConnectBluetoothListener connectBluetoothListener;

    public ParseThread(BluetoothEngine.ConnectBluetoothListener connectBluetoothListener) {
        this.connectBluetoothListener = connectBluetoothListener;
    }

    // Set at construction, so a cancel() before run() starts is kept.
    private volatile boolean isRun = true;

    @Override
    public void run() {
        // Thread.run does nothing here, since no Runnable was passed to the superclass.
        super.run();
        while (isRun) {
            BaseReply reply;
            // Drains until paseData returns null, then the outer loop immediately asks again.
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

    public void cancel() {
        isRun = false;
    }

    /**
     * Queues bytes in the shared buffer for run to parse on its next pass.
     */
    public void putBytes(byte[] bytes) {
        ByteManager.getByteManager().putData(bytes);
    }
}
