/*
 * Decodes one entry of the unconfigured ONU list: the list total and this entry's index, serial
 * number, serial password, LOID, LOID password, MAC and, in the longer frame, a 2-byte count. The
 * constructor preallocates every array so the getters work even when no frame matched. paseData
 * copies bytes only for a 72- or 74-byte frame. The getters render these fields as trimmed text.
 */
package com.brarero.sdk.service.command.reply;

import com.brarero.sdk.util.StringUtil;

public class GetUncfgOnuListReply extends BaseReply {
    private final static String TAG = "GetUncfgOnuListReply";
    public byte loidTotal;
    public byte loidIndex;
    public byte[] sn;
    public byte[] snPassword;
    public byte[] loid;
    public byte[] loidPassword;
    public byte[] mac;
    public byte[] count;

    public GetUncfgOnuListReply() {
        sn = new byte[8];
        snPassword = new byte[10];
        loid = new byte[24];
        loidPassword = new byte[12];
        mac = new byte[6];
        count = new byte[2];
    }

    @Override
    public void paseData(byte[] datas) {
        super.paseData(datas);
        // Any other frame length leaves every field untouched. A 72-byte frame never fills count,
        // so getCount returns 0 for it.
        if (datas.length == 72) {
            this.loidTotal = datas[4];
            this.loidIndex = datas[5];
            // The offsets accumulate the field sizes from byte 10: sn 10–17, snPassword 18–27,
            // loid 28–51, loidPassword 52–63, mac 64–69, and count 70–71 only in the 74-byte
            // frame.
            System.arraycopy(datas, 10, this.sn, 0, sn.length);
            System.arraycopy(datas, 10 + 8, this.snPassword, 0, snPassword.length);
            System.arraycopy(datas, 10 + 8 + 10, this.loid, 0, loid.length);
            System.arraycopy(datas, 10 + 8 + 10 + 24, this.loidPassword, 0, loidPassword.length);
            System.arraycopy(datas, 10 + 8 + 10 + 24 + 12, this.mac, 0, mac.length);
        } else if (datas.length == 74) {
            this.loidTotal = datas[4];
            this.loidIndex = datas[5];
            System.arraycopy(datas, 10, this.sn, 0, sn.length);
            System.arraycopy(datas, 10 + 8, this.snPassword, 0, snPassword.length);
            System.arraycopy(datas, 10 + 8 + 10, this.loid, 0, loid.length);
            System.arraycopy(datas, 10 + 8 + 10 + 24, this.loidPassword, 0, loidPassword.length);
            System.arraycopy(datas, 10 + 8 + 10 + 24 + 12, this.mac, 0, mac.length);
            System.arraycopy(datas, 10 + 8 + 10 + 24 + 12 + 6, this.count, 0, count.length);
        }
    }

    public String getLoid() {
        return StringUtil.bytesToString(loid).trim();
    }

    /**
     * The serial number is built from its first 4 bytes read as text, followed by its last 4 bytes
     * written in hex.
     */
    public String getSN() {
        byte[] by_manufacturer = new byte[4];
        byte[] by_deviceID = new byte[4];
        //厂商
        System.arraycopy(sn, 0, by_manufacturer, 0, by_manufacturer.length);
        //设备编号
        System.arraycopy(sn, 4, by_deviceID, 0, by_deviceID.length);
        return StringUtil.bytesToString(by_manufacturer) + StringUtil.bytesToHexString(by_deviceID).trim();
    }

    public String getSnPassword() {
        return StringUtil.bytesToString(snPassword).trim();
    }

    public String getMac() {
        return StringUtil.bytesToString(mac).trim();
    }

    @Override
    public String toString() {
        return "GetUncfgOnuListReply{" +
                "loidTotal=" + loidTotal +
                ", loidIndex=" + loidIndex +
                ", sn=" + getSN() +
                ", snPassword=" + StringUtil.bytesToString(snPassword) +
                ", loid=" + StringUtil.bytesToString(loid).trim() +
                ", loidPassword=" + StringUtil.bytesToString(loidPassword).trim() +
                ", mac=" + StringUtil.bytesToString(mac) +
                ", count=" + getCount() +
                '}';
    }

    public int getCount() {
        return byteArrayToInt(count);
    }

    /**
     * Reads the first two bytes as an unsigned big-endian value: {0x01, 0x02} gives 258, and
     * {0xFF, 0xFF} gives 65535.
     */
    public static int byteArrayToInt(byte[] ary) {
        return (((int) ary[0] & 0xFF) << 8) | (((int) ary[1]) & 0xFF);
    }

    /**
     * Places the first two bytes in the top 16 bits and leaves the low 16 bits zero, so {0x00,
     * 0x01} gives 65536.
     */
    public static int byteArrayToInt2(byte[] ary) {
        return (((int) ary[0] & 0xFF) << 24) | ((((int) ary[1]) & 0xFF) << 16);
    }
}
