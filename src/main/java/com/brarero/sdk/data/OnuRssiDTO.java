/*
 * Carries one ONU's monitoring reading as raw bytes: three single-byte values and five byte
 * arrays. The constructor stores the array references as given, so later changes to a passed array
 * show through.
 */
package com.brarero.sdk.data;

/**
 * 一个ONU的监测信息
 */
public class OnuRssiDTO {
    public byte rssiTotal;
    public byte rssiIndex;
    public byte onuId;
    public byte[] txpwr;
    public byte[] rxpwr;
    public byte[] biasCurrent;
    public byte[] voltage;
    public byte[] temperature;

    public OnuRssiDTO(byte rssiTotal, byte rssiIndex, byte onuId, byte[] txpwr, byte[] rxpwr, byte[] biasCurrent, byte[] voltage, byte[] temperature) {
        this.rssiTotal = rssiTotal;
        this.rssiIndex = rssiIndex;
        this.onuId = onuId;
        this.txpwr = txpwr;
        this.rxpwr = rxpwr;
        this.biasCurrent = biasCurrent;
        this.voltage = voltage;
        this.temperature = temperature;
    }
}
