/*
 * Payload-free request with operation 0 and the default zero reserved bytes.
 */
package com.brarero.sdk.service.command.signal;

import com.brarero.sdk.service.command.Command;

public class GetCardInfoSignal extends BaseSignal {
    public GetCardInfoSignal() {
        super(0, Command.getCardInfoRequest);
    }
}
