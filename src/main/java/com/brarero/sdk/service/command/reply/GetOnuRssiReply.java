/*
 * Decodes one ONU monitoring reply: counters from header bytes 4 and 5, the ONU id from byte 9,
 * then five 2-byte readings at offsets 10 to 19. Only paseData also builds onuRssiDTO; the array
 * constructor parses the same fields without it. A buffer shorter than 20 bytes throws inside the
 * copies and sets isSuccess false. The power getters pass the raw 2-byte values to
 * CalculationUtil.calculation on each call.
 */
package com.brarero.sdk.service.command.reply;

import com.brarero.sdk.data.OnuRssiDTO;
import com.brarero.sdk.util.CalculationUtil;
import com.brarero.sdk.util.LogcatUtil;

/**
 * 获取一个ONU监测信息_响应
 */
public class GetOnuRssiReply extends BaseReply{

	private static final String TAG = "GetOnuRssiReply";
	private byte[] data;
	
	public byte rssiTotal;
	public byte rssiIndex;
	public byte onuId;
	/**
	 * Readings are kept as raw 2-byte arrays: tx power 10-11, rx power 12-13, bias 14-15, voltage
	 * 16-17, temperature 18-19.
	 */
	public byte[] txpwr;
	public byte[] rxpwr;
	public byte[] biasCurrent;
	public byte[] voltage;
	public byte[] temperature;
	public OnuRssiDTO onuRssiDTO;
	
	public GetOnuRssiReply() {
		super();
	}

	public GetOnuRssiReply(byte[] data) {
		super(data);
		try {
			rssiTotal=data[4];
			rssiIndex=data[5];
			onuId=data[9];
			txpwr=new byte[2];
			System.arraycopy(data, 10, txpwr, 0, txpwr.length);
			rxpwr=new byte[2];
			System.arraycopy(data, 12, rxpwr, 0, rxpwr.length);
			biasCurrent=new byte[2];
			System.arraycopy(data, 14, biasCurrent, 0, biasCurrent.length);
			voltage=new byte[2];
			System.arraycopy(data, 16, voltage, 0, voltage.length);
			temperature=new byte[2];
			System.arraycopy(data, 18, temperature, 0, temperature.length);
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
			rssiTotal=data[4];
			rssiIndex=data[5];
			onuId=data[9];
			txpwr=new byte[2];
			System.arraycopy(data, 10, txpwr, 0, txpwr.length);
			rxpwr=new byte[2];
			System.arraycopy(data, 12, rxpwr, 0, rxpwr.length);
			biasCurrent=new byte[2]; 
			System.arraycopy(data, 14, biasCurrent, 0, biasCurrent.length);
			voltage=new byte[2];
			System.arraycopy(data, 16, voltage, 0, voltage.length);
			temperature=new byte[2];
			System.arraycopy(data, 18, temperature, 0, temperature.length);
			
			// Reached only when all five copies succeed, so a failed parse leaves this unset.
			onuRssiDTO = new OnuRssiDTO(rssiTotal, rssiIndex, onuId, txpwr, rxpwr, biasCurrent, voltage, temperature);
			setSuccess(true);
		} catch (Exception e) {
			setSuccess(false);
			LogcatUtil.d(e);
		}
	}
	
	public String getRXPWR(){
		return CalculationUtil.calculation(rxpwr);
	}
	
	public String getTXPWR(){
		return CalculationUtil.calculation(txpwr);
	}
	
	@Override
	public String toString() {
		String rssiTotalTxt="rssiTotal："+rssiTotal+"，";
		String rssiIndexTxt="rssiIndex："+rssiIndex+"，";
		String onuIdTxt="onuId："+onuId+"，";
		
		return "GetOnuRssiReply，"
				+rssiTotalTxt
				+rssiIndexTxt
				+onuIdTxt;
	}
}
