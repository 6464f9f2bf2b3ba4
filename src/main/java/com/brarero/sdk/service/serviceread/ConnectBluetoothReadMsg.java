/*
 * Request carrying the BluetoothDeviceDTO to connect to, kept in a public field set by the
 * constructor.
 */
package com.brarero.sdk.service.serviceread;

import com.brarero.sdk.bluetooth.BluetoothDeviceDTO;

/**
 * 连接蓝牙设备
 */
public class ConnectBluetoothReadMsg implements IServiceReadMsg {
    public BluetoothDeviceDTO bluetoothDeviceDTO;

    public ConnectBluetoothReadMsg(BluetoothDeviceDTO bluetoothDeviceDTO) {
        this.bluetoothDeviceDTO = bluetoothDeviceDTO;
    }
}
