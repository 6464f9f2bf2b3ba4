// Stand-in for the classic-Bluetooth SPP library cn.wandersnail.bluetooth (no registry serves it):
// only the members this app calls, written on Android's own Bluetooth API.
package cn.wandersnail.bluetooth;

import android.bluetooth.BluetoothDevice;

/** Receives what a connection reads and its state changes, on the connection's thread. */
public interface EventObserver {
    /** state: 0 disconnected (link lost), 5 released (closed by this side). */
    int STATE_DISCONNECTED = 0;
    int STATE_RELEASED = 5;

    default void onRead(BluetoothDevice device, byte[] value) {
    }

    default void onConnectionStateChanged(BluetoothDevice device, int state) {
    }
}
