package com.brarero.sdk.service.command.reply;

/**
 * Reads a state byte at index 9. isSuccess reports true only when that byte equals 1.
 */
public class GetONUStateReply extends BaseReply {
    public byte result;

    @Override
    public boolean isSuccess() {
        return result == 1;
    }

    @Override
    public void paseData(byte[] data) {
        super.paseData(data);
        result = data[9];
    }
}
