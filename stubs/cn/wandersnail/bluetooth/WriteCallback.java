// Stand-in for the classic-Bluetooth SPP library cn.wandersnail.bluetooth (no registry serves it).
package cn.wandersnail.bluetooth;

import android.bluetooth.BluetoothDevice;

/** Result of one queued write. */
public interface WriteCallback {
    void onWrite(BluetoothDevice device, String tag, byte[] value, boolean result);
}
