/*
 * Request with operation 0 and no payload, and its getSignal override just returns the frame built
 * by the base class.
 */
package com.brarero.sdk.service.command.signal;

import com.brarero.sdk.service.command.Command;

public class GetUncfgOnuListSignal extends BaseSignal {
    public GetUncfgOnuListSignal() {
        super(0, Command.getUncfgOnuListRequest);
    }

    @Override
    public byte[] getSignal() {
        return super.getSignal();
    }
}
