/*
 * Decodes a board information reply at fixed byte offsets into raw fields, bundles them into a
 * CardInfoDTO and formats them for display. paseData lets BaseReply read the type and size first,
 * then copies each field. The payload size decides how long the PON id is and whether an FPGA
 * temperature is present. A copy past the end of the buffer is caught, which leaves isSuccess
 * false and cardInfoDTO unset. The getters convert the stored bytes on every call, so paseData
 * must have run first.
 */
package com.brarero.sdk.service.command.reply;

import com.brarero.sdk.data.CardInfoDTO;
import com.brarero.sdk.util.CalculationUtil;
import com.brarero.sdk.util.LogcatUtil;
import com.brarero.sdk.util.StringUtil;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 获取板卡信息_响应
 */
public class GetCardInfoReply extends BaseReply implements Serializable {
    private static final String TAG = "GetCardInfoReply";
    public byte[] version;
    public byte[] mac;
    public byte[] manageIp;
    public byte[] temperature;// card temperature
    public byte[] fpgaTemperature;// fpga temperature
    public byte gponMode;
    public byte linkMode;
    public byte olttxStatus;
    public byte[] fpgaVersion;
    public byte[] ponId;
    public byte voaFlag;
    public byte[] voaVersion;

    /**
     * Assigned only when every copy in paseData succeeds.
     */
    public CardInfoDTO cardInfoDTO;

    @Override
    public void paseData(byte[] data) {
        super.paseData(data);
        try {

            // The VOA flag and its 3-byte version sit in header bytes 4 to 7, ahead of the
            // payload.
            voaFlag = data[4];

            voaVersion = new byte[3];
            System.arraycopy(data, 5, voaVersion, 0, voaVersion.length);

            // Fixed layout: version 10-21, MAC 22-27, management IP 28-31, card temperature 32-35,
            // then the mode and status bytes 36-38.
            version = new byte[12];
            System.arraycopy(data, 10, version, 0, version.length);

            mac = new byte[6];
            System.arraycopy(data, 22, mac, 0, mac.length);

            manageIp = new byte[4];
            System.arraycopy(data, 28, manageIp, 0, manageIp.length);

            temperature = new byte[4];
            System.arraycopy(data, 32, temperature, 0, temperature.length);

            gponMode = data[36];
            linkMode = data[37];
            olttxStatus = data[38];

            // Stays all zeros when the buffer is 41 bytes or shorter. Between 42 and 50 bytes the
            // 12-byte copy from 39 throws and the parse fails.
            fpgaVersion = new byte[12];
            if (data.length > 41) {
                System.arraycopy(data, 39, fpgaVersion, 0, fpgaVersion.length);
            }

            // ponId and fpga temperature layout depends on the reported data size
            if (dataSize <= 58) {
                // A size of 58 or less gives a 7-byte PON id, filled from bytes 51-57 only when
                // the size is exactly 58, and no FPGA temperature.
                ponId = new byte[7];
                if (dataSize > 57) {
                    System.arraycopy(data, 51, ponId, 0, ponId.length);
                }
            } else if ((dataSize < 67) && (dataSize > 58)) {
                // For sizes 59 to 66 the inner check for more than 57 always holds, so the 7-byte
                // id is always copied. The FPGA temperature at 58-61 is read only from size 62 up.
                ponId = new byte[7];
                if (dataSize > 57) {
                    System.arraycopy(data, 51, ponId, 0, ponId.length);
                }
                if (dataSize > 61) {
                    fpgaTemperature = new byte[4];
                    System.arraycopy(data, 58, fpgaTemperature, 0, fpgaTemperature.length);
                }
            } else if ((dataSize >= 67)) {
                // From size 67 up the PON id is 12 bytes at 51-62 and the FPGA temperature follows
                // at 63-66.
                ponId = new byte[12];
                if (dataSize > 62) {
                    System.arraycopy(data, 51, ponId, 0, ponId.length);
                }
                if (dataSize > 66) {
                    fpgaTemperature = new byte[4];
                    System.arraycopy(data, 63, fpgaTemperature, 0, fpgaTemperature.length);
                }

            }

            cardInfoDTO = new CardInfoDTO(version, mac, manageIp, temperature, gponMode, linkMode, olttxStatus, fpgaVersion, ponId, fpgaTemperature);

            setSuccess(true);
        } catch (Exception e) {
            setSuccess(false);
            LogcatUtil.d(e);
        }
    }

    /**
     * Divides the 4-byte integer by 100, so 4520 gives 45.2. Dividing by 100 always ends in a
     * finite decimal, so BigDecimal.divide does not throw.
     */
    public String getCardTemperature() {
        return CalculationUtil.format(new BigDecimal(CalculationUtil.byteArrayToInt(temperature)).divide(new BigDecimal(100)).doubleValue());
    }

    public double getCardTemperatureValue() {
        return new BigDecimal(CalculationUtil.byteArrayToInt(temperature)).divide(new BigDecimal(100)).doubleValue();

    }

    /**
     * Returns -1 when the reply size left no FPGA temperature.
     */
    public double getFpgaTemperatureValue() {
        if (fpgaTemperature != null) {
            return new BigDecimal(CalculationUtil.byteArrayToInt(fpgaTemperature)).divide(new BigDecimal(100)).doubleValue();
        }
        return -1;
    }

    public String getMac() {
        return StringUtil.bytesToMac2(mac);
    }

    public String getIP() {
        return StringUtil.bytesToIP(manageIp);
    }

    public String getFpgaVersion() {
        return StringUtil.bytesToString(fpgaVersion);
    }

    /**
     * Only 0 means GPON; any other value reads as EPON.
     */
    public String getPonMode() {
        return gponMode == 0 ? "GPON" : "EPON";
    }

    public String getVersion() {
        return StringUtil.bytesToString(version);
    }

    public String getPonId() {
        return StringUtil.bytesToString(ponId);
    }


    public byte[] getPonIdByte() {
        return ponId;
    }

    public String getVoaVersion() {
        return StringUtil.bytesToString(voaVersion);
    }

    /**
     * Shows version, MAC and IP both as text and as hex. The FPGA temperature is not included.
     */
    @Override
    public String toString() {
        String voaFlagTxt = "voaFlag：" + voaFlag + "，";
        String voaVersionTxt = "voaVersion：" + StringUtil.bytesToString(voaVersion) + "，";
        String versionTxt = "version：" + StringUtil.bytesToString(version) + "，";
        String versionHexTxt = "version：" + StringUtil.bytesToHexString(version) + "，";
        String macTxt = "mac：" + StringUtil.bytesToMac(mac) + "，";
        String macHexTxt = "mac：" + StringUtil.bytesToHexString(mac) + "，";
        String manageIpTxt = "manageIp：" + StringUtil.bytesToIP(manageIp) + "，";
        String manageIpHexTxt = "manageIp：" + StringUtil.bytesToHexString(manageIp) + "，";
        String temperatureTxt = "temperature：" + getCardTemperature() + "，";
        String gponModeTxt = "gponMode：" + gponMode + " " + (gponMode == 0 ? "GPON" : "EPON") + "，";
        String linkModeTxt = "linkMode：" + linkMode + "，";
        String olttxStatusTxt = "olttxStatus：" + olttxStatus + "，";
        String fpgaVersionTxt = "fpgaVersion：" + StringUtil.bytesToString(fpgaVersion) + "，";
        String ponIdTxt = "ponId：" + StringUtil.bytesToString(ponId);

        return "GetCardInfoReply，"
                + voaFlagTxt
                + voaVersionTxt
                + versionTxt
                + versionHexTxt
                + macTxt
                + macHexTxt
                + manageIpTxt
                + manageIpHexTxt
                + temperatureTxt
                + gponModeTxt
                + linkModeTxt
                + olttxStatusTxt
                + fpgaVersionTxt
                + ponIdTxt
                ;

    }
}
