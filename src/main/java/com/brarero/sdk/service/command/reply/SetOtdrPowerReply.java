/*
 * After the shared header parse, combines byte 7 as the low byte and byte 8 as the high byte into
 * dataSize, kept as a short.
 */
package com.brarero.sdk.service.command.reply;

public class SetOtdrPowerReply extends BaseReply {
    public SetOtdrPowerReply() {
        super();
    }

    @Override
    public void paseData(byte[] data) {
        super.paseData(data);
        int i =  (data[7] & 0xff)| (data[8] << 8);
        dataSize=(short)i;
    }
}
