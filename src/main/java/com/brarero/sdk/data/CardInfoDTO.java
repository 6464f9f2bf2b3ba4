/*
 * Carries the raw card-info fields as received and turns them into readable text on demand.
 * Strings, MAC and IP go through StringUtil, temperatures are scaled down by 100 through
 * CalculationUtil, and the gpon mode byte becomes GPON or EPON. Nothing is decoded until a getter
 * or toString is called.
 */
package com.brarero.sdk.data;

import com.brarero.sdk.util.CalculationUtil;
import com.brarero.sdk.util.StringUtil;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 获取卡信息
 */
public class CardInfoDTO implements Serializable {
    private static final String TAG = CardInfoDTO.class.getSimpleName();
    /**
     * 软件版本
     */
    public byte[] version;
    /**
     * 设备Mac
     */
    public byte[] mac;
    /**
     * 管理Ip
     */
    public byte[] manageIp;
    /**
     * 板卡内温度
     */
    public byte[] temperature;
    /**
     * 当前使用的gpon模式
     */
    public byte gponMode;
    /**
     * 当前设备网络模式
     */
    public byte linkMode;
    /**
     * 光模块发射光是否正常
     */
    public byte olttxStatus;
    /**
     * fpga版本
     */
    public byte[] fpgaVersion;
    /**
     * Raw pon id; only toString reads it, decoding it as text.
     */
    public byte[] ponId;
    /**
     * FPGA温度
     */
    public byte[] fpgaTemperature;

    /**
     * Keeps the passed arrays themselves, so later changes by the caller show up in every getter.
     */
    public CardInfoDTO(byte[] version, byte[] mac, byte[] manageIp, byte[] temperature, byte gponMode, byte linkMode, byte olttxStatus, byte[] fpgaVersion, byte[] ponId,byte[] fpgaTemperature) {
        this.version = version;
        this.mac = mac;
        this.manageIp = manageIp;
        this.temperature = temperature;
        this.gponMode = gponMode;
        this.linkMode = linkMode;
        this.olttxStatus = olttxStatus;
        this.fpgaVersion = fpgaVersion;
        this.ponId = ponId;
        this.fpgaTemperature=fpgaTemperature;
    }

    /**
     * 获取软件版本
     */
    public String getVersion() {
        return StringUtil.bytesToString(version);
    }

    /**
     * 获取设备mac
     */
    public String getMac() {
        return StringUtil.bytesToMac(mac);
    }

    /**
     * 获取管理IP
     */
    public String getManageIp() {
        return StringUtil.bytesToIP(manageIp);
    }

    /**
     * 获取板卡温度
     */
    public String getTemperature() {
        // Dividing by exactly 100 always terminates, so BigDecimal.divide without a scale cannot
        // throw; e.g. a raw 2534 gives 25.34 before formatting.
        BigDecimal b1 = new BigDecimal(CalculationUtil.byteArrayToInt(temperature));
        BigDecimal b2 = new BigDecimal(100);
        return CalculationUtil.format(b1.divide(b2).doubleValue());
    }

    public String getFpgaTemperature() {
        // Returns null when no FPGA temperature bytes were supplied; getTemperature has no such
        // check.
        if (fpgaTemperature != null){
            BigDecimal b1 = new BigDecimal(CalculationUtil.byteArrayToInt(fpgaTemperature));
            BigDecimal b2 = new BigDecimal(100);
            return CalculationUtil.format(b1.divide(b2).doubleValue());
        }
        return null;
    }

    /**
     * 当前使用的gpon模式
     * 0：GPON
     * 其他：EPON
     */
    public String getGponMode() {
        // 0 maps to GPON; every other value, negative bytes included, maps to EPON.
        if (gponMode==0){
            return "GPON";
        }
        return "EPON";
    }

    /**
     * 当前设备网络模式
     */
    public byte getLinkMode() {
        return linkMode;
    }

    /**
     * 光模块发射光是否正常
     */
    public byte getOlttxStatus() {
        return olttxStatus;
    }

    /**
     * Leaves out fpgaTemperature; linkMode and olttxStatus appear as their raw byte numbers.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CardInfoDTO：");
        sb.append("Version:" + getVersion() + ",");
        sb.append("Mac:" + getMac() + ",");
        sb.append("ManageIp:" + getManageIp() + ",");
        sb.append("Temperature:" + getTemperature() + ",");
        sb.append("GPonMode:" + getGponMode() + ",");
        sb.append("LinkMode:" + getLinkMode() + ",");
        sb.append("OlttxStatus:" + getOlttxStatus() + ",");
        sb.append("fpgaVersion："+ StringUtil.bytesToString(fpgaVersion)+"。");
        sb.append("ponId："+ StringUtil.bytesToString(ponId)+"。");
        return sb.toString();
    }


}
