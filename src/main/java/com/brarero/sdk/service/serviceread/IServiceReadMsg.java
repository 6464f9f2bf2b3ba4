package com.brarero.sdk.service.serviceread;

/**
 * 界面发往服务的消息（同一进程内经 Messenger 传递）
 */
public interface IServiceReadMsg {
}
