/*
 * Payload-free request whose operation is 0 by default or chosen by the caller, with values
 * outside 0 to 5 sent as 0.
 */
package com.brarero.sdk.service.command.signal;

import com.brarero.sdk.service.command.Command;

public class RogueOnuSignal extends BaseSignal {

    public RogueOnuSignal() {
        super(0, Command.getRogueOnu);
    }

    public RogueOnuSignal(int option) {
        super(option, Command.getRogueOnu);
    }

    /**
     * Types 1 and 2 both set empty reserved bytes, which getRetain turns back into four zeros, and
     * other types change nothing.
     */
    public void setType(int type) {
        if (type == 1) {
            setReserved(new byte[]{});
        } else if (type == 2) {
            setReserved(new byte[]{});
        }
    }

}
