package com.brarero.sdk.service.servicesend;

/**
 * 蓝牙连接失败
 */
public class ConnectFailSendMsg implements IServiceSendMsg {
}
