// Stand-in for the classic-Bluetooth SPP library cn.wandersnail.bluetooth (no registry serves it):
// only the members this app calls, written on Android's own Bluetooth API.
package cn.wandersnail.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One RFCOMM link: a reader thread hands each received chunk to the observers (on that thread, in
 * order: the app's parser and polling models lock and wait, which the main thread must not), writes
 * are queued on one thread. While a firmware transfer runs (setUpdateFirmware(true)) the chunks go
 * to getBTInputStream() instead.
 */
public class Connection {
    private final BluetoothDevice device;
    private final EventObserver observer;
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private volatile BluetoothSocket socket;
    private volatile boolean released;
    private volatile boolean updateFirmware;
    private PipedInputStream firmwareIn;
    private PipedOutputStream firmwareFeed;

    Connection(BluetoothDevice device, EventObserver observer) {
        this.device = device;
        this.observer = observer;
    }

    public void connect(final UUID uuid, final ConnectCallback callback) {
        new Thread(() -> {
            try {
                socket = device.createRfcommSocketToServiceRecord(uuid);
                socket.connect();
                callback.onSuccess();
                read(socket.getInputStream());
            } catch (IOException e) {
                callback.onFail(e.getMessage(), e);
            }
        }, "bt-connect").start();
    }

    private void read(InputStream in) {
        byte[] buffer = new byte[1024];
        try {
            int n;
            while ((n = in.read(buffer)) > 0) {
                final byte[] chunk = Arrays.copyOf(buffer, n);
                if (updateFirmware) {
                    firmwareFeed.write(chunk);
                    firmwareFeed.flush();
                } else {
                    for (EventObserver o : BTManager.getInstance().observersOf(observer)) {
                        o.onRead(device, chunk);
                    }
                }
            }
        } catch (IOException ignored) {
            // the link is gone
        }
        if (!released) {
            released = true;
            closeSocket();
            notifyState(EventObserver.STATE_DISCONNECTED);
        }
    }

    public void write(final String tag, final byte[] value, final WriteCallback callback) {
        writer.execute(() -> {
            boolean ok;
            try {
                socket.getOutputStream().write(value);
                socket.getOutputStream().flush();
                ok = true;
            } catch (IOException | NullPointerException e) {
                ok = false;
            }
            if (callback != null) {
                callback.onWrite(device, tag, value, ok);
            }
        });
    }

    /** true: received bytes feed getBTInputStream() (the firmware transfer reads them itself). */
    public synchronized void setUpdateFirmware(boolean updateFirmware) {
        if (updateFirmware && firmwareIn == null) {
            try {
                firmwareIn = new PipedInputStream(64 * 1024);
                firmwareFeed = new PipedOutputStream(firmwareIn);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        this.updateFirmware = updateFirmware;
    }

    public InputStream getBTInputStream() {
        setUpdateFirmware(true);
        return firmwareIn;
    }

    public OutputStream getBTOutputStream() {
        try {
            return socket.getOutputStream();
        } catch (IOException e) {
            return null;
        }
    }

    void release() {
        if (released) {
            return;
        }
        released = true;
        closeSocket();
        writer.shutdown();
        notifyState(EventObserver.STATE_RELEASED);
    }

    private void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
            // already closed
        }
    }

    private void notifyState(int state) {
        for (EventObserver o : BTManager.getInstance().observersOf(observer)) {
            o.onConnectionStateChanged(device, state);
        }
    }
}
