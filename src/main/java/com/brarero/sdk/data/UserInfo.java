/*
 * Holds the identifiers and readings of one ONU, built empty or from one of four sources: a
 * GetLoidReply, a GetUncfgOnuListReply, a JSONObject or a Parcel. Each constructor fills a
 * different subset of the public fields and leaves the rest at Java defaults. Only the Parcel path
 * round-trips, through writeToParcel, which must write fields in the same order the Parcel
 * constructor reads them. Identity is the sn plus mac pair: getKey, hashCode and equals all derive
 * from it.
 */
package com.brarero.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.brarero.sdk.service.command.reply.GetLoidReply;
import com.brarero.sdk.service.command.reply.GetUncfgOnuListReply;
import com.brarero.sdk.util.StringUtil;

import org.json.JSONObject;

/**
 * 用户信息
 */
public class UserInfo implements Parcelable {

    public String number;
    public int onuId;
    public int llid;
    public int ponType;
    public String loid;
    public String password;
    public String sn;
    public String mac;
    public byte[] txpwr;
    public byte[] rxpwr;
    public String catOpticalPower;
    public int total;
    public int loidIndex;
    public String[] pppoeAccounts;

    public String oltrxpwr;
    public String oltrxpwrvalue;
    public String onurxpwr;
    public String onurxpwrvalue;


    public int version;



    /**
     * True when built from a GetLoidReply and false from the unconfigured list; read from JSON key
     * isON, and not carried through a Parcel.
     */
    public boolean isON;
    public int count;


    public UserInfo() {
    }

    public UserInfo(GetLoidReply loidReply){

        // Masking with 0xFF keeps the low 8 bits as an unsigned value, so a byte of -1 becomes
        // 255.
        this.onuId = loidReply.onuId & 0xFF;
        this.llid = loidReply.getLlid();
        this.ponType = loidReply.ponType;
        this.loid = StringUtil.bytesToString(loidReply.loid);

        // The serial is split into two 4-byte halves: StringUtil turns the first into text and the
        // second becomes lowercase hex. loidReply.sn must hold at least 8 bytes, or arraycopy
        // throws IndexOutOfBoundsException. For example, a second half of 0x00 0x1A 0xFF 0x05
        // contributes "001aff05".
        byte[] sn1 = new byte[4];
        byte[] sn2 = new byte[4];

        System.arraycopy(loidReply.sn, 0, sn1, 0, sn1.length);
        System.arraycopy(loidReply.sn, 4, sn2, 0, sn2.length);

        this.sn = StringUtil.bytesToString(sn1) + bytesToHexString(sn2);

        this.mac = loidReply.loidDTO.getMac();
        this.password = new String(loidReply.snPassword);

        this.total = loidReply.loidTotal;
        this.loidIndex = loidReply.loidIndex;
        this.pppoeAccounts = loidReply.getPPPOEAccount();
        this.isON = true;

        this.version = loidReply.version;

    }

    public UserInfo(GetUncfgOnuListReply getUncfgOnuListReply){

        this.total = getUncfgOnuListReply.loidTotal;
        this.loidIndex = getUncfgOnuListReply.loidIndex;
        this.loid = getUncfgOnuListReply.getLoid();
        this.sn = getUncfgOnuListReply.getSN();
        this.password = getUncfgOnuListReply.getSnPassword();
        this.mac = getUncfgOnuListReply.getMac();
        this.count = getUncfgOnuListReply.getCount();
        this.isON = false;
        // Here version takes the reply's dataSize.
        this.version = getUncfgOnuListReply.dataSize;
    }

    /**
     * Any change to the read order must be mirrored in writeToParcel, or every later field is
     * misread. number, the four power-reading strings, isON and count are not in the parcel, so
     * they come back as null, false or 0.
     */
    protected UserInfo(Parcel in) {
        onuId = in.readInt();
        llid = in.readInt();
        ponType = in.readInt();
        loid = in.readString();
        password = in.readString();
        sn = in.readString();
        mac = in.readString();
        txpwr = in.createByteArray();
        rxpwr = in.createByteArray();
        catOpticalPower = in.readString();
        total = in.readInt();
        loidIndex = in.readInt();
        // The accounts come back as written, null included.
        pppoeAccounts = in.createStringArray();
        version = in.readInt();

    }

    /**
     * Missing keys fall back to 0, false or an empty string, so the string fields set here are
     * never null. The password is read from key snPassword, and onurxpwrvalue is not read.
     */
    public UserInfo(JSONObject obj) {
        this.onuId = obj.optInt("onuId");
        this.llid = obj.optInt("llid");
        this.loid = obj.optString("loid");
        this.sn = obj.optString("sn");
        this.password = obj.optString("snPassword");
        this.mac = obj.optString("mac");
        this.total = obj.optInt("total");
        this.loidIndex = obj.optInt("loidIndex");
        this.oltrxpwr = obj.optString("oltrxpwr");
        this.oltrxpwrvalue = obj.optString("oltrxpwrvalue");
        this.onurxpwr = obj.optString("onurxpwr");
        this.version = obj.optInt("version");
        this.count = obj.optInt("count");
        this.isON = obj.optBoolean("isON");
        // Splits a space-separated string into a fixed 3-slot array. "a b" gives [a, b, null], and
        // "a b c d" keeps only a, b and c. A missing key gives ["", null, null], because splitting
        // an empty string yields one empty element. Doubled spaces produce empty entries.
        String accounts = obj.optString("pppoeAccounts");
        accounts = accounts.trim();
        String[] split = accounts.split(" ");
        pppoeAccounts = new String[3];
        int length=split.length;
        if (length>3){
            length=3;
        }
        for (int i=0;i< length;i++) {
            pppoeAccounts[i]=split[i];
        }

    }

    /**
     * String concatenation turns a null field into the text "null", so the fallback is taken only
     * when sn and mac are both empty strings. The fallback adds onuId and llid as ints before
     * converting: onuId 3 and llid 5 give "8", so different pairs with the same sum share a key.
     */
    public String getKey() {

        String key = this.sn + this.mac;
        return (TextUtils.isEmpty(key)) ? ("" + (this.onuId + this.llid)) : key;
    }

    @Override
    public int hashCode() {
        // Polynomial hash with multiplier 131 over the characters of sn + mac, wrapping on int
        // overflow. Equal sn and mac give the same concatenation and therefore the same hash. For
        // sn "A" and mac "B": 65, then 131*65 + 66 = 8581.
        char[] val = (this.sn + this.mac).toCharArray();
        int l = val.length, h = 0;
        for (int i = 0; i < l; i++)
            h = 131 * h + val[i];
        return h;
    }

    /**
     * This object's sn and mac must be non-null. Matches hashCode, so collections find equal users.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof UserInfo && this.sn.equals(((UserInfo) other).sn)
                && this.mac.equals(((UserInfo) other).mac);
    }

    /**
     * Returns null for a null or empty array. Otherwise it writes two lowercase hex digits per
     * byte: the 0xFF mask keeps negative bytes in 0..255, and a leading 0 pads single digits, so
     * {0x0A, -1} gives "0aff".
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            String hv = Integer.toHexString(src[i] & 0xFF);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    @Override
    public String toString() {
        StringBuilder sbuilder = new StringBuilder();
        sbuilder.append("version："+version+",");
        sbuilder.append("total："+total+",");
        sbuilder.append("loidIndex："+loidIndex+",");
        sbuilder.append("onuId："+onuId+",");
        sbuilder.append("llid："+llid+",");
        sbuilder.append("password："+password+",");
        sbuilder.append("sn："+sn+",");
        sbuilder.append("mac："+mac+",");
        sbuilder.append("oltrxpwr："+oltrxpwr+",");
        sbuilder.append("oltrxpwrvalue："+oltrxpwrvalue+",");
        sbuilder.append("onurxpwr："+onurxpwr+",");
        sbuilder.append("onurxpwrvalue："+onurxpwrvalue+",");
        sbuilder.append("mac："+mac+",");
        sbuilder.append("catOpticalPower："+catOpticalPower+",");
        // The no-argument and unconfigured-list constructors leave pppoeAccounts null.
        if (pppoeAccounts != null) {
            for(String str : pppoeAccounts){
                sbuilder.append("PPPOEAccount:"+str+",s");
            }
        }

        return sbuilder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.onuId);
        dest.writeInt(this.llid);
        dest.writeInt(this.ponType);
        dest.writeString(this.loid);
        dest.writeString(this.password);
        dest.writeString(this.sn);
        dest.writeString(this.mac);
        dest.writeByteArray(this.txpwr);
        dest.writeByteArray(this.rxpwr);
        dest.writeString(this.catOpticalPower);
        dest.writeInt(this.total);
        dest.writeInt(this.loidIndex);
        dest.writeStringArray(this.pppoeAccounts);
        dest.writeInt(this.version);
    }

    /**
     * Parcelable rebuilds instances through this static CREATOR, which delegates to the Parcel
     * constructor.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
