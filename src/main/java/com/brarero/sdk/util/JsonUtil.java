/*
 * Converts UserInfo and CardInfo objects to org.json objects. mapToArray walks a map's values
 * through userInfosToJsonObject, which writes a fixed set of keys plus one space-joined PPPoE
 * string. Both converters return an empty object for null input. On a JSONException they keep the
 * keys written so far, print the stack trace and return the partial object instead of throwing.
 * The array order of mapToArray follows the map's own iteration order.
 */
package com.brarero.sdk.util;

import android.text.TextUtils;

import com.brarero.sdk.data.CardInfo;
import com.brarero.sdk.data.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * UserInfo / CardInfo as the JSON that UserInfo(JSONObject) and CardInfo(JSONObject) read back.
 */
public class JsonUtil {

    public static JSONArray mapToArray(Map<Integer, UserInfo> map) {
        JSONArray array = new JSONArray();
        // A null map yields an empty array rather than an exception.
        if (map != null) {
            for (UserInfo userInfo : map.values()) {
                array.put(userInfosToJsonObject(userInfo));
            }
        }
        return array;
    }

    /**
     * Null gives an empty object. PPPoE accounts are one string, each kept account followed by a
     * space.
     */
    public static JSONObject userInfosToJsonObject(UserInfo userInfo) {
        JSONObject o = new JSONObject();
        if (userInfo == null) {
            return o;
        }
        try {
            o.put("onuId", userInfo.onuId);
            o.put("llid", userInfo.llid);
            o.put("loid", userInfo.loid);
            o.put("sn", userInfo.sn);
            // The password is written under the key "snPassword", not "password", so anything
            // reading this JSON must use that name.
            o.put("snPassword", userInfo.password);
            o.put("mac", userInfo.mac);
            o.put("total", userInfo.total);
            o.put("loidIndex", userInfo.loidIndex);
            o.put("oltrxpwr", userInfo.oltrxpwr);
            o.put("oltrxpwrvalue", userInfo.oltrxpwrvalue);
            o.put("onurxpwr", userInfo.onurxpwr);
            o.put("version", userInfo.version);
            o.put("count", userInfo.count);
            o.put("isON", userInfo.isON);
            StringBuilder sb = new StringBuilder();
            if (userInfo.pppoeAccounts != null) {
                for (String account : userInfo.pppoeAccounts) {
                    // Null or empty accounts are skipped, and each kept one gets a trailing space:
                    // ["a", null, "b"] becomes "a b ", and no accounts gives "".
                    sb.append(TextUtils.isEmpty(account) ? "" : account + " ");
                }
            }
            o.put("pppoeAccounts", sb.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }

    public static JSONObject cardInfoToJsonObject(CardInfo cardInfo) {
        JSONObject o = new JSONObject();
        if (cardInfo == null) {
            return o;
        }
        try {
            o.put("temperature", cardInfo.getTemperature());
            o.put("version", cardInfo.getVersion());
            o.put("mac", cardInfo.getMac());
            o.put("ip", cardInfo.getIp());
            o.put("ponMode", cardInfo.getPonMode());
            o.put("fpgaVersion", cardInfo.getFpgaVersion());
            o.put("ponId", cardInfo.getPonId());
            o.put("voaVersion", cardInfo.getVoaVersion());
            o.put("oltType", cardInfo.getOltType());
            o.put("classicType", cardInfo.getClassicType());
            o.put("txPower", cardInfo.getTxPower());
            o.put("fpgaTemperature", cardInfo.getFpgaTemperature());
        } catch (JSONException e) {
            // Failures are only printed here, so a caller gets whatever keys were put before the
            // exception.
            e.printStackTrace();
        }
        return o;
    }
}
