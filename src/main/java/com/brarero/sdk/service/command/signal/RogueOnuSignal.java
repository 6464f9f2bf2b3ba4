package com.brarero.sdk.service.command.signal;

public class RogueOnuSignal extends BaseSignal {

    public RogueOnuSignal() {
        super(0, (byte) 0x0f);
    }

    public RogueOnuSignal(int option) {
        super(option, (byte) 0x0f);
    }

    public void setType(int type) {
        if (type == 1) {
            setReserved(new byte[]{});
        } else if (type == 2) {
            setReserved(new byte[]{});
        }
    }

}
