/*
 * Reply whose parsing adds nothing to the shared BaseReply header handling.
 */
package com.brarero.sdk.service.command.reply;

public class SetOtdrRegReply extends BaseReply {
    public SetOtdrRegReply() {
        super();
    }

    @Override
    public void paseData(byte[] data) {
        super.paseData(data);
    }
}
