/*
 * Acknowledges an OTDR on/off command using only the base class parsing; the frame carries nothing
 * else this class reads.
 */
package com.brarero.sdk.service.command.reply;

public class SetOtdrOnOffReply extends BaseReply {
    @Override
    public void paseData(byte[] datas) {
        super.paseData(datas);

    }
}
