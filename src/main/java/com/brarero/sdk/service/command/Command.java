/*
 * Defines the one-byte message codes of the card protocol and the integer operation types, plus
 * two membership checks. Most requests and their replies use adjacent codes, such as 0x00 and 0x01
 * or 0xf0 and 0xf1. messageTypeContains accepts the codes that arrive as replies or reports, and
 * operationTypeContains accepts operation types 0 through 5. Both checks only compare values, so
 * they share no state and need no call order.
 */
package com.brarero.sdk.service.command;

/**
 * 命令
 */
public class Command {
	public static final byte getLoidRequest = 0x00;
	public static final byte getLoidReply = 0x01;
	public static final byte getRssiRequest = 0x02;
	public static final byte getRssiReply = 0x03;
	public static final byte reportRogueOnu = 0x04;
	public static final byte setPonModeRequest = 0x05;
	public static final byte setPonModeReply = 0x06;
	public static final byte setPonOltTxEnableRequest = 0x07;
	public static final byte setPonOltTxEnableReply = 0x08;
	public static final byte getCardInfoRequest = 0x09;
	public static final byte getCardInfoReply = 0x0a;
	public static final byte getOpticalModuleInfoReq = 0x0b;
	public static final byte getOpticalModuleInfoRep = 0x0c;
	public static final byte setModelRequest = 0x0d;
	public static final byte setModelReply = 0x0e;
	public static final byte getRogueOnu = 0x0f;
	public static final byte clearSnRequest = 0x12;
	public static final byte clearSnResponse = 0x13;
	public static final byte getSnFlagRequest = 0x14;
	public static final byte getSnFlagResponse = 0x15;
	public static final byte getUncfgOnuListRequest = 0x16;
	public static final byte getUncfgOnuListResponse = 0x17;
	
	/**
	 * Codes above 0x7f need a cast because Java bytes are signed, so 0xfc is stored as -4.
	 * Comparing it with another byte still matches, because both sides widen the same way.
	 */
	public static final byte setPAMPowerDataRequest = (byte) 0xfc;
	public static final byte upgradeFirmwareRequest = (byte) 0xfd;

	public static final byte setOtdrPowerRequest = (byte) 0xf0;
	public static final byte setOtdrPowerResponse = (byte) 0xf1;

	public static final byte setOtdrRegRequest = (byte) 0xf2;
	public static final byte setOtdrRegResponse = (byte) 0xf3;

	public static final byte setOtdrOnOFFRequest = (byte) 0xf4;
	public static final byte setOtdrOnOFFResponse = (byte) 0xf5;

	/**
	 * The a4, a5, a7 and a9 codes form a second OTDR set beside f4 to f9, and messageTypeContains
	 * accepts the responses of both sets.
	 */
	public static final byte newOtdrOnOFFRequest = (byte) 0xa4;
	public static final byte newOtdrOnOFFResponse = (byte) 0xa5;
	
	public static final byte getOtdrResultRawDataRequest = (byte) 0xf6;
	public static final byte getOtdrResultRawDataResponse = (byte) 0xf7;
	public static final byte getOtdrCalulationResultDataRequest = (byte) 0xf8;
	public static final byte getOtdrCalulationResultDataResponse = (byte) 0xf9;
	/**
	 * messageTypeContains does not accept this code. It also rejects getRogueOnu,
	 * setPAMPowerDataRequest and every request code except upgradeFirmwareRequest.
	 */
	public static final byte getOnlyOtdrCalulationResultDataResponse = (byte) 0xfa;
	
	public static final byte newOtdrResultRawDataResponse = (byte) 0xa7;
	public static final byte newOtdrCalulationResultDataResponse = (byte) 0xa9;

	/**
	 * These are int constants, so a byte argument widens before the comparison.
	 */
	public static final int OPERATIONTYPE_0 = 0x00;
	public static final int OPERATIONTYPE_1 = 0x01;
	public static final int OPERATIONTYPE_2 = 0x02;
	public static final int OPERATIONTYPE_3 = 0x03;
	public static final int OPERATIONTYPE_4 = 0x04;
	public static final int OPERATIONTYPE_5 = 0x05;
	/**
	 * Returns true only for the listed reply and response codes, reportRogueOnu and
	 * upgradeFirmwareRequest. For example, 0x01 passes and 0x00 fails.
	 */
	public static boolean messageTypeContains(byte messageType) {
		if (messageType == getLoidReply 
				|| messageType == getRssiReply 
				|| messageType == reportRogueOnu
				|| messageType == setPonModeReply 
				|| messageType == setPonOltTxEnableReply 
				|| messageType == getCardInfoReply
				|| messageType == getOpticalModuleInfoRep 
				|| messageType == setModelReply
				|| messageType == clearSnResponse
				|| messageType == getSnFlagResponse
				|| messageType == getUncfgOnuListResponse
				|| messageType == setOtdrPowerResponse
				|| messageType == setOtdrRegResponse 
				|| messageType == setOtdrOnOFFResponse
				|| messageType == getOtdrResultRawDataResponse
				|| messageType == getOtdrCalulationResultDataResponse
				|| messageType == upgradeFirmwareRequest
				|| messageType == newOtdrOnOFFResponse
				|| messageType == newOtdrResultRawDataResponse
				|| messageType == newOtdrCalulationResultDataResponse
		) {
			return true;
		}
		return false;
	}
	/**
	 * A negative byte such as (byte) 0xff widens to -1 and matches nothing, so any value outside 0
	 * to 5 returns false.
	 */
	public static boolean operationTypeContains(byte operationType) {
		if (operationType == OPERATIONTYPE_0 
				|| operationType == OPERATIONTYPE_1 
				|| operationType == OPERATIONTYPE_2
				|| operationType == OPERATIONTYPE_3 
				|| operationType == OPERATIONTYPE_4 
				|| operationType == OPERATIONTYPE_5
		) {
			return true;
		}
		return false;
	}
}
