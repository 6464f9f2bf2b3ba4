/*
 * Turns the payload after a 9-byte header into a series of 16-bit samples, taking bytes 9 up to
 * the inherited dataSize in pairs.
 */
package com.brarero.sdk.service.command.reply;

public class GetOtdrResultRawDataReply extends BaseReply {
    public short[] events;

    @Override
    public void paseData(byte[] datas) {
        super.paseData(datas);
        // If dataSize is below 9, the array size is negative and this throws. With an odd payload
        // length, the last byte is dropped.
        byte[] byte_event = new byte[dataSize - 9];
        System.arraycopy(datas, 9, byte_event, 0, byte_event.length);
        events = new short[byte_event.length / 2];
        int index = 0;
        for (int i = 0; i < byte_event.length; i++) {
            if ((i + 1) % 2 == 0) {
                // High byte first: the pair 0x01, 0x2C gives 300. The high byte is not masked, so
                // 0xFF, 0x38 gives -200.
                events[index] = (short) ((byte_event[i - 1] << 8) | (byte_event[i] & 0xff));
                index++;
            }
        }

    }

}
