/*
 * Keeps one in-memory registry of devices, keyed by each UserInfo's hashCode(). It splits them
 * into every device ever reported, those reported since the online map was last cleared, and those
 * seen before but missing now, and it also holds card and optical-power readings. Callers report
 * devices through addDevice, then call findOffUserInfos to copy known devices absent from the
 * online map into the offline map. A device that comes back out of the offline map becomes
 * justOnUserInfo until it drops out again. getData turns the online, offline and just-returned
 * devices, with the card and power values, into one JSON string.
 */
package com.brarero.sdk;

import android.text.TextUtils;

import com.brarero.sdk.data.AllDTO;
import com.brarero.sdk.data.CardInfo;
import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.GetOpticalModuleinfoReply;
import com.brarero.sdk.util.JsonUtil;
import com.brarero.sdk.util.LogcatUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {

    /**
     * Eager singleton; the private constructor leaves getInstance as the only way to reach it.
     */
    private static final DataManager ourInstance = new DataManager();

    /**
     * Holds the first record of each device ever added. Later reports only update its PPPoE
     * accounts, and it outlives clearOnUserInfo.
     */
    private Map<Integer, UserInfo> allUserInfos = new LinkedHashMap<>();
    private Map<Integer, UserInfo> onUserInfos = new LinkedHashMap<>();
    /**
     * Filled by findOffUserInfos. An entry leaves it only when that device is added again, or
     * through clearAllData.
     */
    private Map<Integer, UserInfo> offUserInfos = new LinkedHashMap<>();

    /**
     * Set when a device in the offline map is added again; cleared when findOffUserInfos finds it
     * offline again.
     */
    private UserInfo justOnUserInfo;

    /**
     * Last module-wide receive powers from addOpticalPower, written at the top level of getData's
     * JSON.
     */
    private String onurxpwr;
    private String oltrxpwr;

    private CardInfo cardInfo;

    public static DataManager getInstance() {
        return ourInstance;
    }

    private DataManager() {
    }

    /**
     * Flattens one device into JSON; a null device yields an empty object. Each PPPoE account is
     * followed by a space and empty ones are skipped, so ["a", "", "b"] gives "a b ".
     */
    private JSONObject userInfosToJsonObject(UserInfo userInfo) {
        JSONObject o = new JSONObject();
        if (userInfo == null) {
            return o;
        }
        try {
            o.put("onuId", userInfo.onuId);
            o.put("llid", userInfo.llid);
            o.put("loid", userInfo.loid);
            o.put("sn", userInfo.sn);
            o.put("snPassword", userInfo.password);
            o.put("mac", userInfo.mac);
            o.put("total", userInfo.total);
            o.put("loidIndex", userInfo.loidIndex);
            o.put("oltrxpwr", userInfo.oltrxpwr);
            o.put("onurxpwr", userInfo.onurxpwr);
            o.put("version", userInfo.version);
            StringBuilder sb = new StringBuilder();
            for (String account : userInfo.pppoeAccounts) {
                sb.append(TextUtils.isEmpty(account) ? "" : account + " ");
            }
            o.put("pppoeAccounts", sb.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }

    private JSONObject cardInfoToJsonObject(CardInfo cardInfo) {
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


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Unlike mapToArray, stores the array as a JSON string under key, so a reader must parse that
     * value again.
     */
    private JSONObject mapToJsonObject(String key, HashMap<Integer, UserInfo> map) {
        JSONArray array = new JSONArray();
        for (Map.Entry<Integer, UserInfo> entry : map.entrySet()) {
            UserInfo userInfo = entry.getValue();
            array.put(userInfosToJsonObject(userInfo));
        }
        JSONObject object = new JSONObject();
        try {
            object.put(key, array.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    private JSONArray mapToArray(Map<Integer, UserInfo> map) {
        JSONArray array = new JSONArray();
        for (Map.Entry<Integer, UserInfo> entry : map.entrySet()) {
            UserInfo userInfo = entry.getValue();
            array.put(userInfosToJsonObject(userInfo));
        }

        return array;
    }

    private String mapToJson(Map<Integer, UserInfo> map) {
        JSONArray array = new JSONArray();
        for (Map.Entry<Integer, UserInfo> entry : map.entrySet()) {
            UserInfo userInfo = entry.getValue();
            array.put(userInfosToJsonObject(userInfo));
        }

        return array.toString();
    }

    /**
     * Only a device currently in the offline map counts as just returned; a first-time device
     * never sets justOnUserInfo.
     */
    private void removeOffUserInfos(UserInfo userInfo) {
        if (offUserInfos.containsKey(userInfo.hashCode())) {
            justOnUserInfo = userInfo;
            offUserInfos.remove(userInfo.hashCode());
        }
    }

    /**
     * Offline entries are never removed here. When allUserInfos is empty the loop body never runs,
     * so justOnUserInfo is left as it was.
     */
    public synchronized void findOffUserInfos() {
        for (Map.Entry<Integer, UserInfo> entry : allUserInfos.entrySet()) {
            if (!onUserInfos.containsKey(entry.getKey())) {
                offUserInfos.put(entry.getKey(), entry.getValue());
            }

            if ((justOnUserInfo != null) && (offUserInfos.containsKey(justOnUserInfo.hashCode()))) {
                justOnUserInfo = null;
            }
        }
    }

    /**
     * Reports with a total of 0 touch no map. The device goes into the online map and allUserInfos
     * before it is taken out of the offline map, and that last step is what marks it as just
     * returned.
     */
    public void addDevice(UserInfo onUserInfo) {
        if (onUserInfo.total == 0) {
            return;
        }
        this.onUserInfos.put(onUserInfo.hashCode(), onUserInfo);
        addUserInfo(onUserInfo);
        removeOffUserInfos(onUserInfo);

        // Points justOnUserInfo at the object now stored under its key in the online map, so power
        // updates made to that object later show up under "just".
        if ((justOnUserInfo != null) && (this.onUserInfos.containsKey(justOnUserInfo.hashCode()))) {
            justOnUserInfo = this.onUserInfos.get(justOnUserInfo.hashCode());
        }
    }

    /**
     * Merges a repeat report into the first record. Non-empty PPPoE entries overwrite the same
     * index, empty ones keep the old value, and the new object's other fields are discarded: old
     * ["a","b"] with new ["","c"] gives ["a","c"]. The loop runs over the new array's length, so
     * the old array must be at least as long.
     */
    private void addUserInfo(UserInfo userInfo) {
        if (allUserInfos.containsKey(userInfo.hashCode())) {
            UserInfo oldInfo = allUserInfos.get(userInfo.hashCode());
            for (int ii = 0; ii < userInfo.pppoeAccounts.length; ii++) {
                if (!TextUtils.isEmpty(userInfo.pppoeAccounts[ii])) {
                    oldInfo.pppoeAccounts[ii] = userInfo.pppoeAccounts[ii];
                }
            }
            allUserInfos.put(oldInfo.hashCode(), oldInfo);
        } else {
            allUserInfos.put(userInfo.hashCode(), userInfo);
        }
    }

    public void addCardInfo(GetCardInfoReply reply) {
        cardInfo = new CardInfo(reply);
    }

    /**
     * Stores the module-wide values, then copies them into each online device whose onuId equals
     * the reply's onuid. A record in allUserInfos changes only when it is the same object as the
     * online one.
     */
    public void addOpticalPower(GetOpticalModuleinfoReply opticalModuleinfoReply) {
        onurxpwr = opticalModuleinfoReply.getONURXPWR();
        oltrxpwr = opticalModuleinfoReply.getOLTRXPER();
        for (Map.Entry<Integer, UserInfo> entry : onUserInfos.entrySet()) {
            UserInfo userInfo = entry.getValue();
            if (opticalModuleinfoReply.onuid == userInfo.onuId) {
                userInfo.oltrxpwr = opticalModuleinfoReply.getOLTRXPER();
                userInfo.onurxpwr = opticalModuleinfoReply.getONURXPWR();
            }
            onUserInfos.put(userInfo.hashCode(), userInfo);
        }
    }

    public int getDeviceSize() {
        return onUserInfos.size();
    }

    /**
     * allUserInfos goes into the DTO but is not written out. A JSONException is printed and the
     * partly built object is still returned.
     */
    public String getData() {
        JSONObject object = new JSONObject();

        AllDTO allDTO = new AllDTO(allUserInfos, onUserInfos, offUserInfos, justOnUserInfo);

        try {
            object.put("on", JsonUtil.mapToArray(allDTO.onUserInfos));
            object.put("off", JsonUtil.mapToArray(allDTO.offUserInfos));
            object.put("just", JsonUtil.userInfosToJsonObject(allDTO.justOnUserInfo));
            object.put("cardInfo", JsonUtil.cardInfoToJsonObject(cardInfo));
            object.put("onurxpwr", onurxpwr);
            object.put("oltrxpwr", oltrxpwr);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogcatUtil.d(allDTO.toString());

        return object.toString();
    }

    /**
     * Leaves allUserInfos and offUserInfos untouched, so any known device not added again before
     * the next findOffUserInfos call becomes offline.
     */
    public void clearOnUserInfo() {
        onUserInfos.clear();
    }

    /**
     * cardInfo and the two power strings survive this reset.
     */
    public void clearAllData() {
        allUserInfos.clear();
        onUserInfos.clear();
        offUserInfos.clear();
        justOnUserInfo = null;
    }
}
