/*
 * Holds card information for display, built either from a JSON object or from a GetCardInfoReply.
 * The reply constructor also unpacks the packed pon id bytes into oltType, classicType, a 7-byte
 * pon id text and txPower. The getters return the stored values unchanged.
 */
package com.brarero.sdk.data;

import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.util.CalculationUtil;
import com.brarero.sdk.util.StringUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class CardInfo implements Serializable{
    private String version;
    private String mac;
    private String ip;
    private String temperature;
    private int ponMode;
    private String fpgaVersion;
    private String  fpgaTemperature;
    public String ponId;
    private String voaVersion;

    /**
     * These three stay 0 when the object is built from a reply whose pon id has 7 bytes or fewer.
     */
    public int oltType;
    public int classicType;
    public int txPower;

    public String getTemperature() {
        return temperature;
    }

    public String getVersion() {
        return version;
    }

    /**
     * optString yields an empty string and optInt yields 0 for any missing key, so a partial JSON
     * object still builds.
     */
    public CardInfo(JSONObject jsonObject){
        this.temperature = jsonObject.optString("temperature");
        this.version = jsonObject.optString("version");
        this.mac = jsonObject.optString("mac");
        this.ip = jsonObject.optString("ip");
        this.ponMode = jsonObject.optInt("ponMode");
        this.fpgaVersion = jsonObject.optString("fpgaVersion");
        this.ponId = jsonObject.optString("ponId");
        this.voaVersion = jsonObject.optString("voaVersion");
        this.oltType = jsonObject.optInt("oltType");
        this.classicType = jsonObject.optInt("classicType");
        this.txPower = jsonObject.optInt("txPower");
        this.fpgaTemperature = jsonObject.optString("fpgaTemperature");
    }

    public String getMac() {
        return mac;
    }

    public String getIp() {
        return ip;
    }

    public int getPonMode() {
        return ponMode;
    }

    /**
     * 0 maps to GPON and any other value to EPON, so a JSON object without ponMode reads as GPON.
     */
    public String getPonModeString(){
        if(ponMode==0)
            return "GPON";
        return "EPON";
    }

    public String getFpgaVersion() {
        return fpgaVersion;
    }

    public String getPonId() {
        return ponId;
    }

    public String getVoaVersion() {
        return voaVersion;
    }

    public int getOltType() {
        return oltType;
    }

    public int getClassicType() {
        return classicType;
    }

    public int getTxPower() {
        return txPower;
    }

    public String getFpgaTemperature() {
        return fpgaTemperature;
    }

    public CardInfo(GetCardInfoReply reply){
        this.temperature = reply.getCardTemperature();
        this.version = reply.getVersion();
        this.mac = reply.getMac();
        this.ip = reply.getIP();
        this.ponMode = reply.gponMode;
        this.fpgaVersion = reply.getFpgaVersion();
        // A missing FPGA temperature is stored as the text -1 rather than null.
        this.fpgaTemperature = reply.fpgaTemperature == null ? "-1" : CalculationUtil.format(reply.getFpgaTemperatureValue());
        this.ponId = reply.getPonId() ;
        // Longer pon id data is packed: byte 0 holds type bits, bytes 1–7 the pon id text, and
        // bytes 8–9 the tx power, which stays 0 when they are missing.
        if(reply.getPonIdByte().length > 7){
            byte[] ponIdData = reply.getPonIdByte();
            // The byte is sign-extended before shifting, so oltType is -1 when bit 7 is set and 0
            // otherwise.
            this.oltType = ponIdData[0] >> 7;
            // Shifting left by one and then right by five leaves bits 6..4 of byte 0, e.g. 0x2C
            // gives 88 and then 2. With bit 7 set the result is negative.
            this.classicType = ponIdData[0] << 1;
            this.classicType = classicType >> 5;
            byte[] ponIdByte = new byte[7];
            System.arraycopy(ponIdData,1,ponIdByte,0,ponIdByte.length);
            this.ponId = StringUtil.bytesToString(ponIdByte);
            // Both tx power bytes need a length of 10 or more; bytes 8–9 are converted through
            // CalculationUtil.byteArrayToInt2.
            if (ponIdData.length > 9) {
                byte[] txPowerByte = new byte[2];
                System.arraycopy(ponIdData,8,txPowerByte,0,txPowerByte.length);
                this.txPower = CalculationUtil.byteArrayToInt2(txPowerByte);
            }
        }else {
            this.ponId = reply.getPonId() ;
        }
        this.voaVersion = reply.getVoaVersion();
    }
}
