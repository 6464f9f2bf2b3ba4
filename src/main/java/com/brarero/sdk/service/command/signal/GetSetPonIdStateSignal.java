/*
 * Signal built with byte -2; the no-argument form carries no data, and the other puts the port
 * number in the first reserved byte.
 */
package com.brarero.sdk.service.command.signal;

public class GetSetPonIdStateSignal extends BaseSignal {

	public GetSetPonIdStateSignal() {
		super(0, (byte) -2);
	}

	public static final byte HEX = 22; // 设置为16进制
	public static final byte ASCII = 23; // 16进行转为10进制后在进行ASCLL

	public GetSetPonIdStateSignal(byte ponNo) {
		super(1, (byte) -2);
		byte[] dat = { 0, 0, 0, 0 };
		dat[0] = ponNo;
		this.setReserved(dat);
	}
}
