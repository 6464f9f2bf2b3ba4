package com.brarero.sdk.service.servicesend;

/**
 * 蓝牙连接成功
 */
public class ConnectSuccessSendMsg implements IServiceSendMsg {
}
