/*
 * Three-call contract of a polling mode: readData receives each BaseReply that arrives between
 * start and close.
 */
package com.brarero.sdk.bluetooth.model;

import com.brarero.sdk.service.command.reply.BaseReply;

/**
 * 设备轮询模式：start 开始轮询，readData 接收回复，close 结束
 */
public interface BaseModel {
    void start();

    void readData(BaseReply reply);

    void close();
}
