package com.brarero.sdk.service.servicesend;

/**
 * 服务发往界面的消息
 */
public interface IServiceSendMsg {
}
