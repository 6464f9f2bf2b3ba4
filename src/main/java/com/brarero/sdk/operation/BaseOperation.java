/*
 * Implements IBaseOperation with an empty close(), which subclasses inherit unless they override
 * it.
 */
package com.brarero.sdk.operation;

/**
 * 设备操作的基类
 */
public class BaseOperation implements IBaseOperation {
    @Override
    public void close() {
    }
}
