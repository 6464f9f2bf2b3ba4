/*
 * Decodes a reply whose operation type sits in byte 2. Type 0x03 carries nothing this class reads.
 * Type 0x04 carries three pairs of faulty and normal ONU ids, a 4-byte faulty ONU count, a 4-byte
 * optical power value and a one-byte rogue flag. The constructor and paseData share the same
 * decoding, but only paseData builds a RogueOnuReadDTO. Any out-of-range read is logged and marks
 * the reply as failed.
 */
package com.brarero.sdk.service.command.reply;

import com.brarero.sdk.data.RogueOnuReadDTO;
import com.brarero.sdk.util.CalculationUtil;
import com.brarero.sdk.util.LogcatUtil;

/**
 * 恶意onu检测 和 FMC模块
 */
public class RogueOnuReadReply extends BaseReply {

    private final static String TAG = "RogueOnuReadReply";
    public byte operationType;//操作类型：0x03:恶意 ONU；0x04:FMC 模块
    public byte messageSonType;//子消息类型
    public byte errONUID1;//恶意 ONU ID1
    public byte errONUID2;//恶意 ONU ID2
    public byte errONUID3;//恶意 ONU ID3
    public byte normalONUID1;//正常 ONU ID1
    public byte normalONUID2;//正常 ONU ID2
    public byte normalONUID3;//正常 ONU ID3
    public byte[] byteErrNum;//恶意 ONU 目前个数，4Bytes
    public byte[] opticalPower;
    public byte isRogue;
    public RogueOnuReadDTO rogueOnuReadDTO;

    public RogueOnuReadReply() {
    }

    public RogueOnuReadReply(byte[] datas) {
        super(datas);
        try {
            operationType = datas[2];
            switch (operationType) {
                // Type 0x03 and any unknown type skip all field reads, so the arrays stay null and
                // the byte fields stay 0.
                case 0x03:
                    break;
                case 0x04:
                    messageSonType = datas[4];
                    // Faulty and normal ids alternate from byte 9: 9/10, 11/12, 13/14. Then comes
                    // the count at 15–18, the power at 19–22 and the rogue flag at 23.
                    errONUID1 = datas[9];
                    normalONUID1 = datas[10];
                    errONUID2 = datas[11];
                    normalONUID2 = datas[12];
                    errONUID3 = datas[13];
                    normalONUID3 = datas[14];
                    byteErrNum = new byte[4];
                    System.arraycopy(datas, 15, byteErrNum, 0, byteErrNum.length);
                    isRogue = datas[23];
                    opticalPower = new byte[4];
                    System.arraycopy(datas, 19, opticalPower, 0, opticalPower.length);
                    break;
            }
            this.setSuccess(true);
        } catch (Exception e) {
            this.setSuccess(false);
            LogcatUtil.d(e);
        }
    }

    @Override
    public void paseData(byte[] datas) {
        super.paseData(datas);
        try {
            operationType = datas[2];
            switch (operationType) {
                case 0x03:
                    break;
                case 0x04:
                    messageSonType = datas[4];
                    errONUID1 = datas[9];
                    normalONUID1 = datas[10];
                    errONUID2 = datas[11];
                    normalONUID2 = datas[12];
                    errONUID3 = datas[13];
                    normalONUID3 = datas[14];
                    byteErrNum = new byte[4];
                    System.arraycopy(datas, 15, byteErrNum, 0, byteErrNum.length);
                    isRogue = datas[23];

                    opticalPower = new byte[4];
                    System.arraycopy(datas, 19, opticalPower, 0, opticalPower.length);

                    break;
            }
            // The DTO is built for every operation type. For anything other than 0x04 it receives
            // null arrays and zeroed ids.
            this.rogueOnuReadDTO = new RogueOnuReadDTO(operationType, messageSonType, errONUID1, errONUID2, errONUID3, normalONUID1, normalONUID2, normalONUID3, isRogue, opticalPower, byteErrNum);
            this.setSuccess(true);
        } catch (Exception e) {
            this.setSuccess(false);
            LogcatUtil.d(e);
        }
    }

    private byte[] fromat(byte[] buffer) {
        // 截取到第一个 0 字节之前；没有 0 字节时返回空数组
        int index = 0;
        for (int m = 0; m < buffer.length; m++) {
            if (buffer[m] == 0) {
                index = m;
                break;
            }

        }
        byte[] temp = new byte[index];
        System.arraycopy(buffer, 0, temp, 0, temp.length);
        return temp;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // Only the 0x04 layout is printed. For any other type this returns an empty string.
        if (operationType == 0x04) {
            stringBuilder.append("RogueOnuReadReply，");
            stringBuilder.append("errONUID1：" + errONUID1 + "，");
            stringBuilder.append("errONUID2：" + errONUID2 + "，");
            stringBuilder.append("errONUID3：" + errONUID3 + "，");
            stringBuilder.append("normalONUID1：" + normalONUID1 + "，");
            stringBuilder.append("normalONUID2：" + normalONUID2 + "，");
            stringBuilder.append("normalONUID3：" + normalONUID3 + "，");
            stringBuilder.append("byteErrNum：" + CalculationUtil.byteArrayToInt(byteErrNum) + "，");
            stringBuilder.append("isRogue：" + isRogue + "，");
            stringBuilder.append("opticalPower：" + CalculationUtil.byteArrayToInt(opticalPower) + "，");
        }
        return stringBuilder.toString();
    }
}
