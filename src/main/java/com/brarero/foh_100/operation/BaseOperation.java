package com.brarero.foh_100.operation;

import com.brarero.sdk.operation.IBaseOperation;

/**
 * 设备操作的基类
 */
public class BaseOperation implements IBaseOperation {
    @Override
    public void close() {
    }
}
