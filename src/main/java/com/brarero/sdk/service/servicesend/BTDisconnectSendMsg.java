package com.brarero.sdk.service.servicesend;

/**
 * 蓝牙链路真正断开
 */
public class BTDisconnectSendMsg implements IServiceSendMsg {
}
