package com.brarero.sdk.service.command.reply;

/**
 * 获取OTDR_响应
 */
public class GetOTDRReply extends BaseReply {

	private static final String TAG = "GetLoidReply";

	/**
	 * Keeps only the raw array. messageType and dataSize stay at their defaults and isSuccess
	 * stays false.
	 */
	public GetOTDRReply(byte[] data) {
		super();
		this.data = data;
	}

}
