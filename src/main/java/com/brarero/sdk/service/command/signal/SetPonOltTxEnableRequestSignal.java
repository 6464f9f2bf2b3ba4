/*
 * Operation-1 request that carries the enable byte as a one-byte payload after zero reserved
 * bytes.
 */
package com.brarero.sdk.service.command.signal;

import com.brarero.sdk.service.command.Command;

public class SetPonOltTxEnableRequestSignal extends BaseSignal {
    public SetPonOltTxEnableRequestSignal(byte enable) {
        super(1, Command.setPonOltTxEnableRequest);
        setData(new byte[]{enable});
    }
}
