/*
 * Request with operation 0, no payload and zero reserved bytes.
 */
package com.brarero.sdk.service.command.signal;

import com.brarero.sdk.service.command.Command;

public class UpgradeFirmwareSignal extends BaseSignal {

    public UpgradeFirmwareSignal() {
        super(0, Command.upgradeFirmwareRequest);
    }
}
