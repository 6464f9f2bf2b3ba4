/*
 * Plain holder for one ONU's optical-module record. The constructor stores onuid, flag and the
 * arrays onutxpwr, onurxpwr, oltrxpwr and olttxpwr as given, with no copying or checks.
 */
package com.brarero.sdk.data;

/**
 * 光模块信息
 */
public class OpticalModuleInfoDTO {
    public byte onuid;
    public byte[] onutxpwr;
    public byte[] onurxpwr;
    public byte[] oltrxpwr;
    public byte[] olttxpwr;
    public byte flag;

    public OpticalModuleInfoDTO(byte onuid, byte[] onutxpwr, byte[] onurxpwr, byte[] oltrxpwr, byte[] olttxpwr, byte flag) {
        this.onuid = onuid;
        this.onutxpwr = onutxpwr;
        this.onurxpwr = onurxpwr;
        this.oltrxpwr = oltrxpwr;
        this.olttxpwr = olttxpwr;
        this.flag = flag;
    }
}
