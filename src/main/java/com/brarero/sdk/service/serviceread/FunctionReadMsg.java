/*
 * Request carrying one FunctionEnum value in a public field set by the constructor.
 */
package com.brarero.sdk.service.serviceread;

import com.brarero.sdk.service.FunctionEnum;

/**
 * 切换设备的轮询模式
 */
public class FunctionReadMsg implements IServiceReadMsg {
    public FunctionEnum functionEnum;

    public FunctionReadMsg(FunctionEnum functionEnum) {
        this.functionEnum = functionEnum;
    }
}
