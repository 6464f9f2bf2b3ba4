/*
 * Reads a result byte at index 9. isSuccess is true only when that byte is zero, whatever the
 * header parse reported.
 */
package com.brarero.sdk.service.command.reply;

public class ClearONUStateReply extends BaseReply {

    public byte result;

    @Override
    public boolean isSuccess() {
        return result == 0;
    }

    @Override
    public void paseData(byte[] data) {
        super.paseData(data);

        result = data[9];
    }
}
