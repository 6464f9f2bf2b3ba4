package com.brarero.sdk.service.serviceread;

/**
 * 查询连接状态
 */
public class GetConnectStatusReadMsg implements IServiceReadMsg {
}
