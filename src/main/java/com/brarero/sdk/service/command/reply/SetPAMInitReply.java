/*
 * Reply to the PAM init signal; it parses only base fields.
 */
package com.brarero.sdk.service.command.reply;

public class SetPAMInitReply extends BaseReply{

	@Override
	public void paseData(byte[] dat) {
		super.paseData(dat);
	}
}
