/*
 * Keeps a raw reply buffer and reads its header: the message type from byte 3 and the payload size
 * from bytes 7 and 8. Subclasses call paseData first, and isSuccess records whether reading ended
 * without an exception.
 */
package com.brarero.sdk.service.command.reply;

import com.brarero.sdk.service.servicesend.IServiceSendMsg;
import com.brarero.sdk.util.LogcatUtil;

/**
 * 响应基類
 */
public class BaseReply implements IBaseReply, IServiceSendMsg {

	private boolean isSuccess;
	public byte messageType;
	public int dataSize;
	public byte[] data;

	public BaseReply() {
		super();
	}

	/**
	 * Always reads the size as two big-endian bytes, so 0x01 and 0x2c give 300. A null or short
	 * array is caught and marks failure.
	 */
	public BaseReply(byte[] data) {
		super();
		try {
			this.data = data;
			messageType = data[3];

			dataSize = (data[7] & 0xff) * 256
					+ (data[8] & 0xff);
			setSuccess(true);
		} catch (Exception e) {
			setSuccess(false);
			LogcatUtil.d(e);
		}
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	@Override
	public void paseData(byte[] data) {
		try {
			this.data = data;
			messageType = this.data[3];

			// Only types above 23 (0x17, masked as unsigned, so 0xf7 counts) use the two-byte
			// size. Lower types read byte 8 alone, unsigned.
			if ((messageType & 0xff) > 23) {
				dataSize = (this.data[7] & 0xff) * 256
						+ (this.data[8] & 0xff);
			} else {
				dataSize = this.data[8] & 0xff;
			}
			setSuccess(true);
		} catch (Exception e) {
			setSuccess(false);
			LogcatUtil.d(e);
		}
	}

}
