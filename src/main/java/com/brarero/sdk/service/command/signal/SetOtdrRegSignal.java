package com.brarero.sdk.service.command.signal;

import com.brarero.sdk.service.command.Command;

public class SetOtdrRegSignal extends BaseSignal {
    // Nine data bytes: six single-byte values, the last value big-endian in two bytes, final byte left zero.
    public SetOtdrRegSignal(int regAddr, int adcRate, int readOrder, int caliOn, int ratio, int value, int windowWidth) {
        super(1, Command.setOtdrRegRequest);
        byte[] bytes = new byte[9];
        bytes[0] = (byte) regAddr;
        bytes[1] = (byte) adcRate;
        bytes[2] = (byte) readOrder;
        bytes[3] = (byte) caliOn;
        bytes[4] = (byte) ratio;
        bytes[5] = (byte) value;
        bytes[6] = (byte) (windowWidth >> 8 & 0xff);
        bytes[7] = (byte) (windowWidth & 0xff);
        setData(bytes);
    }
}
