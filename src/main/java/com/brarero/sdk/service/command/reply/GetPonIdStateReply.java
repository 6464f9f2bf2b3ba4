/*
 * Takes the PON port online state from byte 4 of the reply.
 */
package com.brarero.sdk.service.command.reply;

public class GetPonIdStateReply extends BaseReply {
	/** PON 口在线状态标志 */
	public int ponIdState;

	@Override
	public void paseData(byte[] dat) {
		super.paseData(dat);
		ponIdState = dat[4];
	}

}
