/*
 * Contract for every reply: feed it the raw frame with paseData, then ask isSuccess whether
 * decoding worked.
 */
package com.brarero.sdk.service.command.reply;

public interface IBaseReply {
    public void paseData(byte[] datas);

    public boolean isSuccess();
}
