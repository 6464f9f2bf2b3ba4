package com.brarero.sdk.service.servicesend;

/**
 * 连接断开（断线、用户断开或未连接时发送）
 */
public class DisConnectSendMsg implements IServiceSendMsg {
}
