/*
 * Holds one scanned Bluetooth device and its signal strength, or serves as a header row in a
 * device list; getItemType tells a list which of the two row types this entry is.
 */
package com.brarero.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙设备
 */
public class BluetoothDeviceDTO {
    public BluetoothDevice bluetoothDevice;   //蓝牙设备

    public int rssi;

    public BluetoothDeviceDTO(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public BluetoothDeviceDTO(BluetoothDevice bluetoothDevice,int rssi) {
        this.bluetoothDevice = bluetoothDevice;
        this.rssi=rssi;
    }

    public BluetoothDeviceDTO() {

    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int itemType;    //item类型
    public String itemTitle;    //item标题

    /**
     * A DTO with no device and itemType 0 (as the no-argument constructor leaves it) is a header,
     * and so is one with itemType set to ITEM_HEADER; a DTO with a device and itemType 0 is
     * content.
     */
    public int getItemType() {
        if (bluetoothDevice == null&&itemType==0) {
            return BluetoothEngine.ITEM_HEADER;
        } else if (itemType == BluetoothEngine.ITEM_HEADER) {
            return BluetoothEngine.ITEM_HEADER;
        } else {
            return BluetoothEngine.ITEM_CONTENT;
        }
    }
}
