/*
 * After the shared header parse, stores byte 4 as a signed result code and widens it to int in
 * getResult, so 0xFF reads as -1.
 */
package com.brarero.sdk.service.command.reply;

public class UpgradeFirmwareReply extends BaseReply {
    public byte result;

    public UpgradeFirmwareReply() {
        super();
    }

    @Override
    public void paseData(byte[] data) {
        super.paseData(data);
        result = (byte) data[4];
    }

    public int getResult() {
        return (int) result;
    }
}
