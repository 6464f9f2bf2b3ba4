/*
 * Holds the byte array given at construction and returns that same reference, without parsing it.
 */
package com.brarero.sdk.service.command.reply;

public class StringReply extends BaseReply {
    private byte[] data;

    public StringReply(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
