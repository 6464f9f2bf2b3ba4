/*
 * Stores one rogue-ONU check result exactly as received: two header bytes, three errONUID and
 * three normalONUID bytes, the isRogue byte and two byte arrays. The constructor assigns every
 * field directly with no validation or copying, so the arrays stay shared with the caller and
 * readers convert them themselves.
 */
package com.brarero.sdk.data;

/**
 * 恶意ONU检测结果
 */
public class RogueOnuReadDTO {
    public byte operationType;
    public byte messageSonType;
    public byte errONUID1;
    public byte errONUID2;
    public byte errONUID3;
    public byte normalONUID1;
    public byte normalONUID2;
    public byte normalONUID3;
    public byte isRogue;
    public byte[] opticalPower;
    public byte[] byteErrNum;

    public RogueOnuReadDTO(byte operationType, byte messageSonType, byte errONUID1, byte errONUID2, byte errONUID3, byte normalONUID1, byte normalONUID2, byte normalONUID3, byte isRogue, byte[] opticalPower, byte[] byteErrNum) {
        this.operationType = operationType;
        this.messageSonType = messageSonType;
        this.errONUID1 = errONUID1;
        this.errONUID2 = errONUID2;
        this.errONUID3 = errONUID3;
        this.normalONUID1 = normalONUID1;
        this.normalONUID2 = normalONUID2;
        this.normalONUID3 = normalONUID3;
        this.isRogue = isRogue;
        this.opticalPower = opticalPower;
        this.byteErrNum = byteErrNum;
    }
}
