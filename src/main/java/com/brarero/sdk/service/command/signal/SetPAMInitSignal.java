/*
 * Request built from base arguments 1 and 26 that PAMOperation sends.
 */
package com.brarero.sdk.service.command.signal;

public class SetPAMInitSignal extends BaseSignal {

	public SetPAMInitSignal() {
		super(1, (byte) 26);
	}
}
