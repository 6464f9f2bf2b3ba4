/*
 * Describes one LOID entry reported for an ONU: its position in the ONU's list (loidIndex of
 * loidTotal), the ONU id, credentials, MAC, PPPoE account data and, optionally, an LLID. Byte
 * fields are stored raw and turned into text by the getters through StringUtil. getLlid combines
 * the two LLID bytes into an unsigned number.
 */
package com.brarero.sdk.data;

import com.brarero.sdk.util.StringUtil;

public class LoidDTO {
    private static final String TAG = LoidDTO.class.getSimpleName();
    /**
     * 获取该onu中的loid总个数
     */
    private byte loidTotal;

    /**
     * 返回Index 序号
     */
    private byte loidIndex;

    /**
     * onuid
     */
    private byte onuId;

    /**
     * loid
     */
    private byte[] loid;

    /**
     * LOID password
     */
    private byte[] loidPassword;

    /**
     * SN
     */
    private byte[] sn;

    /**
     * SN密码
     */
    private byte[] snPassword;

    /**
     * MAC
     */
    private byte[] mac;

    /**
     * PPPoE Account
     */
    private String[] pppoeAccounts;

    /**
     * Set only by the first constructor, and it is the only account value toString prints; the
     * other two constructors fill the array form.
     */
    private String pppoeAccount;

    /**
     * LLID key = (llid[0]<<8) | llid[1]
     */
    private byte[] llid;


    public LoidDTO(byte loidTotal, byte loidIndex, byte onuId, byte[] loid, byte[] loidPassword, byte[] sn, byte[] snPassword, byte[] mac, String pppoeAccount) {
        this.loidTotal = loidTotal;
        this.loidIndex = loidIndex;
        this.onuId = onuId;
        this.loid = loid;
        this.loidPassword = loidPassword;
        this.sn = sn;
        this.snPassword = snPassword;
        this.mac = mac;
        this.pppoeAccount = pppoeAccount;
    }

    /**
     * Leaves llid null, like the first constructor, so getLlid needs an object built with the
     * third constructor.
     */
    public LoidDTO(byte loidTotal, byte loidIndex, byte onuId, byte[] loid, byte[] loidPassword, byte[] sn, byte[] snPassword, byte[] mac, String[] pppoeAccounts) {
        this.loidTotal = loidTotal;
        this.loidIndex = loidIndex;
        this.onuId = onuId;
        this.loid = loid;
        this.loidPassword = loidPassword;
        this.sn = sn;
        this.snPassword = snPassword;
        this.mac = mac;
        this.pppoeAccounts = pppoeAccounts;
    }

    public LoidDTO(byte loidTotal, byte loidIndex, byte onuId, byte[] llid, byte[] loid, byte[] loidPassword, byte[] sn, byte[] snPassword, byte[] mac, String[] pppoeAccounts) {
        this.loidTotal = loidTotal;
        this.loidIndex = loidIndex;
        this.onuId = onuId;
        this.llid = llid;
        this.loid = loid;
        this.loidPassword = loidPassword;
        this.sn = sn;
        this.snPassword = snPassword;
        this.mac = mac;
        this.pppoeAccounts = pppoeAccounts;
    }


    /**
     * Places the two llid bytes in the low half of a zeroed 4-byte big-endian array, giving
     * 0..65535; e.g. {0x01, 0x02} yields 258. llid must hold at least 2 bytes.
     */
    public int getLlid() {
        byte[] temp = new byte[4];
        temp[2] = llid[0];
        temp[3] = llid[1];
        return LoidDTO.byteArrayToInt(temp);
    }

    /**
     * Big-endian, with b[0] as the top byte. Masking with 0xFF stops sign extension, so {0, 0, 0,
     * (byte) 0xFF} gives 255, not -1. Only the first 4 bytes are read.
     */
    public static int byteArrayToInt(byte[] b) {
        return b[3] & 0xFF |
                (b[2] & 0xFF) << 8 |
                (b[1] & 0xFF) << 16 |
                (b[0] & 0xFF) << 24;
    }

    public byte getLoidTotal() {
        return loidTotal;
    }

    public byte getLoidIndex() {
        return loidIndex;
    }

    public byte getOnuId() {
        return onuId;
    }

    public String getLoid() {
        return StringUtil.bytesToString(loid);
    }

    public byte[] getLoidPassword() {
        return loidPassword;
    }

    /**
     * sn needs at least 8 bytes: the first 4 are shown as text and the next 4 as hex, joined
     * together.
     */
    public String getSn() {
        byte[] np1 = new byte[4];
        byte[] np2 = new byte[4];
        System.arraycopy(sn, 0, np1, 0, np1.length);
        System.arraycopy(sn, 4, np2, 0, np2.length);
        return StringUtil.bytesToString(np1) + StringUtil.bytesToHexString(np2);
    }

    public String getSnPassword() {
        return StringUtil.bytesToString(snPassword);
    }

    public String getMac() {
        return StringUtil.bytesToMac(mac);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("LoidDTO：");
        sb.append("LoidTotal:" + getLoidTotal() + ",");
        sb.append("LoidTotalIndex:" + getLoidIndex() + ",");
        sb.append("OnuId:" + getOnuId() + ",");
        // The check keeps getLlid away from a null llid.
        sb.append("llid:" + (llid == null ? null : getLlid()) + ",");
        sb.append("Loid:" + getLoid() + ",");
        // The password is printed as hex, while snPassword goes through getSnPassword as text.
        sb.append("LoidPassword:" + StringUtil.bytesToHexString(getLoidPassword()) + ",");
        sb.append("Sn:" + getSn() + ",");
        sb.append("SnPassword:" + getSnPassword() + ",");
        sb.append("Mac:" + getMac() + "。");
        sb.append("PPPOEAccount:" + pppoeAccount + "。");
        return sb.toString();
    }
}
