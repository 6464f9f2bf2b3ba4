package com.brarero.sdk.service.serviceread;

/**
 * 断开蓝牙
 */
public class DisConnectBluetoothReadMsg implements IServiceReadMsg {
}
