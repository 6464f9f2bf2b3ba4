/*
 * Decodes a LOID reply into fields and a LoidDTO: passwords, serial number, MAC, LLID and up to
 * three PPPoE accounts. paseData picks one of four fixed layouts by total buffer length. Lengths
 * 127 and 66 set ponType 1, lengths 116 and 54 set ponType 2, and any other length fills only the
 * header counters. Several fields are cut at their first zero byte by fromat. getPPPOEAccount and
 * toString later turn the stored bytes into text.
 */
package com.brarero.sdk.service.command.reply;

import com.brarero.sdk.data.LoidDTO;
import com.brarero.sdk.util.LogcatUtil;
import com.brarero.sdk.util.StringUtil;

/**
 * 获取LOID（注册码）和PPPOE账号_响应
 */
public class GetLoidReply extends BaseReply {

	public int version;
	public byte loidTotal;
	public byte loidIndex;
	public byte onuId;
	/**
	 * Filled only by the 116- and 54-byte layouts; otherwise it stays two zero bytes.
	 */
	public byte[] LLID = new byte[2];
	public byte[] loid;
	public byte[] loidPassword;
	public byte[] sn = new byte[9];
	public byte[] snPassword = new byte[11];
	public byte[] mac;
	public byte pppoeAccountNumber;
	/**
	 * Each account copies 19 of its 20 bytes, so the last byte stays zero and fromat always finds
	 * an end.
	 */
	public byte[][] pppoeAccounts = new byte[3][20];
	public String tmpMac;
	public LoidDTO loidDTO;
	public int ponType;

	public GetLoidReply() {
		super();
	}

	/**
	 * Uses the 127-byte offsets without checking length. loid gets 24 bytes in a 25-byte array, so
	 * a zero always follows, and a value "ABC" padded with zeros is cut to 3 bytes.
	 */
	public GetLoidReply(byte[] data) {
		super(data);
		try {
			loidTotal = data[4];
			loidIndex = data[5];
			onuId = data[9];

			loid = new byte[25];
			System.arraycopy(data, 10, loid, 0, loid.length - 1);
			loid = fromat(loid);
			loidPassword = new byte[13];
			System.arraycopy(data, 34, loidPassword, 0, loidPassword.length - 1);
			loidPassword = fromat(loidPassword);
			sn = new byte[9];
			snPassword = new byte[11];
			mac = new byte[6];
			setSuccess(true);
		} catch (Exception e) {
			setSuccess(false);
			LogcatUtil.d(e);
		}
	}

	@Override
	public void paseData(byte[] data) {
		super.paseData(data);
		try {
			loidTotal = data[4];
			loidIndex = data[5];
			// Stores the buffer length, which is what selects the layout below.
			version = data.length;

			// the reply layout is chosen by the total message length
			if (data.length == 127) {
				ponType = 1;
				onuId = data[9];
				loid = new byte[25];
				loidPassword = new byte[13];
				mac = new byte[6];
				System.arraycopy(data, 10, loid, 0, loid.length - 1);
				loid = fromat(loid);

				System.arraycopy(data, 34, loidPassword, 0, loidPassword.length - 1);
				loidPassword = fromat(loidPassword);

				// The count sits at byte 64 and the accounts start at 65, 85 and 105. The last
				// copy reads up to byte 123, inside the 127-byte buffer.
				pppoeAccountNumber = data[64];
				System.arraycopy(data, 46, sn, 0, sn.length - 1);
				System.arraycopy(data, 54, snPassword, 0, snPassword.length - 1);
				snPassword = fromat(snPassword);
				if (dataSize > 64) {
					for (int i = 0; i < pppoeAccounts.length; i++) {
						System.arraycopy(data, 65 + i * 20, pppoeAccounts[i], 0, pppoeAccounts[i].length - 1);

					}
				}
			} else if (data.length == 66) {
				ponType = 1;
				loid = new byte[24];
				loidPassword = new byte[12];
				sn = new byte[8];
				snPassword = new byte[10];
				onuId = data[9];
				System.arraycopy(data, 10, loid, 0, loid.length);

				System.arraycopy(data, 34, loidPassword, 0, loidPassword.length);

				System.arraycopy(data, 46, sn, 0, sn.length);
				System.arraycopy(data, 54, snPassword, 0, snPassword.length);
				snPassword = fromat(snPassword);
			} else if (data.length == 116) {
				// In this layout the ONU id is at byte 7 and the LLID at 9-10, which shifts loid,
				// password and MAC one byte later than in the 127-byte layout.
				ponType = 2;
				onuId = data[7];
				System.arraycopy(data, 9, LLID, 0, LLID.length);

				loid = new byte[24];
				System.arraycopy(data, 11, loid, 0, loid.length);

				loidPassword = new byte[12];
				System.arraycopy(data, 35, loidPassword, 0, loidPassword.length);

				mac = new byte[6];
				System.arraycopy(data, 47, mac, 0, mac.length);

				pppoeAccountNumber = data[53];
				// The accounts start at 54, 74 and 94, so the last copy ends at byte 112 of 116.
				for (int i = 0; i < pppoeAccounts.length; i++) {
					System.arraycopy(data, 54 + i * 20, pppoeAccounts[i], 0, pppoeAccounts[i].length - 1);

				}
				// Lowercase hex with two digits per byte, so 00 1a 2b 3c 4d 5e gives
				// "001a2b3c4d5e".
				tmpMac = bytesToHexString(mac);
			} else if (data.length == 54) {
				ponType = 2;
				onuId = data[7];
				System.arraycopy(data, 9, LLID, 0, LLID.length);

				loid = new byte[24];
				System.arraycopy(data, 11, loid, 0, loid.length);

				loidPassword = new byte[12];
				System.arraycopy(data, 35, loidPassword, 0, loidPassword.length);

				mac = new byte[6];
				System.arraycopy(data, 47, mac, 0, mac.length);
			}
			// sn and snPassword keep their earlier contents when the chosen layout does not set
			// them.
			loidDTO = new LoidDTO(loidTotal, loidIndex, onuId, LLID, loid, loidPassword, sn, snPassword, mac, getPPPOEAccount());
			setSuccess(true);
		} catch (Exception e) {
			setSuccess(false);
			// This fallback constructor leaves out LLID and takes whatever fields were parsed
			// before the failure.
			loidDTO = new LoidDTO(loidTotal, loidIndex, onuId, loid, loidPassword, sn, snPassword, mac, getPPPOEAccount());
			LogcatUtil.d(e);
		}
	}

	public String[] getPPPOEAccount() {
		String[] ppp = new String[3];
		for (int i = 0; i < pppoeAccounts.length; i++) {
			// Blank when every byte is zero; otherwise the text ends at the first zero byte.
			ppp[i] = bytesIsEmpty(pppoeAccounts[i]) ? "" : new String(fromat(pppoeAccounts[i]));
		}
		return ppp;
	}

	/**
	 * Returns true for null, for an empty array and when every byte is zero.
	 */
	public boolean bytesIsEmpty(byte[] data) {
		if (data == null || data.length == 0) {
			return true;
		}
		int tmp = 0;
		for (int i : data) {
			if (i == 0) {
				tmp++;
			}
		}
		return tmp == data.length;
	}

	/**
	 * Returns the bytes before the first zero: empty when byte 0 is zero, all of them when no zero
	 * exists.
	 */
	private byte[] fromat(byte[] data) {
		int index = data.length;
		for (int i = 0; i < data.length; i++) {
			if (data[i] == 0) {
				index = i;
				break;
			}
		}
		byte[] dest = new byte[index];

		System.arraycopy(data, 0, dest, 0, dest.length);

		return dest;
	}

	/**
	 * Places the two LLID bytes at the low end of a big-endian int, so {0x01, 0x02} gives 258.
	 */
	public int getLlid() {
		byte[] bytes = new byte[4];
		bytes[2] = LLID[0];
		bytes[3] = LLID[1];
		return byteArrayToInt(bytes);
	}


	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		String beginTxt = "GetLoidReply，";
		String loidTotalTxt = "loidTotal：" + loidTotal + "，";
		String loidIndexTxt = "loidIndex：" + loidIndex + "，";
		String onuIdTxt = "onuId：" + onuId + "，";
		String llidTxt = "llid：" + getLlid() + "，";
		String loidTxt = "loid：" + StringUtil.bytesToString(loid) + "，";
		String loidPasswordTxt = "loidPassword：" + StringUtil.bytesToString(loidPassword);
		byte[] dest1 = new byte[4];
		byte[] dest2 = new byte[4];
		System.arraycopy(sn, 0, dest1, 0, dest1.length);
		System.arraycopy(sn, 4, dest2, 0, dest2.length);
		// The first 4 serial bytes are shown as text and the next 4 as hex, which requires sn to
		// hold at least 8 bytes.
		String s = (StringUtil.bytesToString(dest1)) + bytesToHexString(dest2);
		String snTxt = "sn：" + s + "，";
		String snPasswordTxt = "snPassword：" + StringUtil.bytesToString(snPassword);
		String macTxt = "mac：" + StringUtil.bytesToString(mac);
		str.append(beginTxt + loidTotalTxt + loidIndexTxt + onuIdTxt + llidTxt + loidTxt + loidPasswordTxt + snTxt + snPasswordTxt + macTxt);

		for (String ppp : getPPPOEAccount()) {
			str.append("pppoeAccount：" + ppp);
		}
		return str.toString();
	}

	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			// Returns null rather than an empty string for a null or empty array.
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	/**
	 * Big-endian, reading exactly bytes 0 to 3, so the array needs at least 4 bytes.
	 */
	public static int byteArrayToInt(byte[] b) {
		return b[3] & 0xFF | (b[2] & 0xFF) << 8 | (b[1] & 0xFF) << 16 | (b[0] & 0xFF) << 24;
	}

	@Override
	public boolean isSuccess() {
		return super.isSuccess();
	}

}
