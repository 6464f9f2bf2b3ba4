package com.brarero.sdk.service.command.signal;

public class SetPonOltTxEnableRequestSignal extends BaseSignal {
    public SetPonOltTxEnableRequestSignal(byte enable) {
        super(1, (byte) 0x07);
        setData(new byte[]{enable});
    }
}
