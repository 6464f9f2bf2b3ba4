/*
 * Reply that runs the shared header parse, then stores byte 9 as its result; isSuccess is true
 * only for a zero result.
 */
package com.brarero.sdk.service.command.reply;

public class SetPonOltTxEnableReply extends BaseReply {
    public byte result;

    public SetPonOltTxEnableReply() {
        super();
    }

    @Override
    public void paseData(byte[] data) {
        super.paseData(data);
        result = (byte) data[9];
    }

    @Override
    public boolean isSuccess() {
        return result == 0;
    }
}
