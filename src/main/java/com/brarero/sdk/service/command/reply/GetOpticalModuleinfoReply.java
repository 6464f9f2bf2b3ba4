/*
 * Decodes an optical module status reply into the ONU id, a status flag and four 4-byte power
 * readings, each sent as the power times 10. The byte-array constructor and paseData both read the
 * same fixed offsets once the base class has handled the frame. Only paseData also packs the
 * values into an OpticalModuleInfoDTO. The getters and toString turn a raw reading back into a
 * formatted decimal by dividing it by 10.
 */
package com.brarero.sdk.service.command.reply;

import com.brarero.sdk.data.OpticalModuleInfoDTO;
import com.brarero.sdk.util.CalculationUtil;
import com.brarero.sdk.util.StringUtil;

import java.math.BigDecimal;

/**
 * *************************************************************************
 * 获取光模块信息
 * *************************************************************************
 */
public class GetOpticalModuleinfoReply extends BaseReply {

    private final static String TAG = "GetOpticalModuleinfoRep";
    public byte onuid;//onu号
    public byte[] onutxpwr;//ONU发射功率，*10后返回整数
    public byte[] onurxpwr;//ONU接收功率，*10后返回整数
    public byte[] olttxpwr;//OLT发射功率，*10后返回整数
    public byte[] oltrxpwr;//OLT接收功率，*10后返回整数
    public byte flag;//状态标志
    public OpticalModuleInfoDTO opticalModuleInfoDTO;

    public GetOpticalModuleinfoReply() {
    }

    /**
     * A frame shorter than 26 bytes makes a copy throw. The catch then marks the reply as failed,
     * and fields set before the failing step keep their values. This constructor never builds
     * opticalModuleInfoDTO, so it stays null here.
     */
    public GetOpticalModuleinfoReply(byte[] datas) {
        super(datas);
        try {
            // Layout: flag at 7, ONU id at 9, then four 4-byte readings at 10 (ONU receive), 14
            // (ONU transmit), 18 (OLT transmit) and 22 (OLT receive). The last byte used is 25.
            flag = datas[7];
            onuid = datas[9];
            onurxpwr = new byte[4];
            System.arraycopy(datas, 10, onurxpwr, 0, onurxpwr.length);
            onutxpwr = new byte[4];
            System.arraycopy(datas, 14, onutxpwr, 0, onutxpwr.length);
            olttxpwr = new byte[4];
            System.arraycopy(datas, 18, olttxpwr, 0, olttxpwr.length);
            oltrxpwr = new byte[4];
            System.arraycopy(datas, 22, oltrxpwr, 0, oltrxpwr.length);
            this.setSuccess(true);
        } catch (Exception e) {
            this.setSuccess(false);
        }

    }

    @Override
    public void paseData(byte[] datas) {
        super.paseData(datas);
        try {
            flag = datas[7];
            onuid = datas[9];
            onurxpwr = new byte[4];
            System.arraycopy(datas, 10, onurxpwr, 0, onurxpwr.length);
            onutxpwr = new byte[4];
            System.arraycopy(datas, 14, onutxpwr, 0, onutxpwr.length);
            olttxpwr = new byte[4];
            System.arraycopy(datas, 18, olttxpwr, 0, olttxpwr.length);
            oltrxpwr = new byte[4];
            System.arraycopy(datas, 22, oltrxpwr, 0, oltrxpwr.length);
            // The DTO takes ONU transmit before ONU receive, and OLT receive before OLT transmit.
            // That differs from the copy order above, so keep this argument order if either side
            // changes.
            opticalModuleInfoDTO = new OpticalModuleInfoDTO(this.onuid, this.onutxpwr, this.onurxpwr, this.oltrxpwr, this.olttxpwr, this.flag);
            this.setSuccess(true);
        } catch (Exception e) {
            this.setSuccess(false);
        }
    }


    public String getOLTRXPER() {
        // Dividing by 10 undoes the scaling, so a raw value of -235 becomes -23.5 before
        // formatting. BigDecimal division of an integer by 10 always terminates, so no rounding
        // mode is needed.
        BigDecimal big = new BigDecimal(CalculationUtil.byteArrayToInt(oltrxpwr)).divide(new BigDecimal(10));
        return CalculationUtil.format(big.doubleValue());
    }

    public String getONURXPWR() {
        BigDecimal big = new BigDecimal(CalculationUtil.byteArrayToInt(onurxpwr)).divide(new BigDecimal(10));
        return CalculationUtil.format(big.doubleValue());
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("GetOpticalModuleinfoRep，");
        stringBuilder.append("onuid：" + onuid + "，");
        // The flag is printed twice: as hex and as its signed decimal value.
        stringBuilder.append("flag：" + StringUtil.byteToHexString(flag) + " " + flag);
        stringBuilder.append("onurxpwr：" + getONURXPWR() + "，");
        stringBuilder.append("onutxpwr：" + CalculationUtil.format(new BigDecimal(CalculationUtil.byteArrayToInt(onutxpwr)).divide(new BigDecimal(10)).doubleValue()) + "，");
        stringBuilder.append("olttxpwr：" + CalculationUtil.format(new BigDecimal(CalculationUtil.byteArrayToInt(olttxpwr)).divide(new BigDecimal(10)).doubleValue()) + "，");
        stringBuilder.append("oltrxpwr：" + CalculationUtil.format(new BigDecimal(CalculationUtil.byteArrayToInt(oltrxpwr)).divide(new BigDecimal(10)).doubleValue()) + "，");
        return stringBuilder.toString();
    }

    public boolean equals(GetOpticalModuleinfoReply reply) {
        return false;
    }
}
