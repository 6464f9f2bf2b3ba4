/*
 * Reply carrying the connection state as one boolean set by the constructor.
 */
package com.brarero.sdk.service.servicesend;

/**
 * 连接状态的回复
 */
public class GetConnectStatusSendMsg implements IServiceSendMsg {
    public boolean isConnect;

    public GetConnectStatusSendMsg(boolean isConnect) {
        this.isConnect = isConnect;
    }
}
