/*
 * Keeps the same device registry as DataManager, plus a map of unconfigured devices that are
 * neither counted online nor marked offline. addDevice and addUncfgDevice feed the online and
 * unconfigured maps, and findOffUserInfos marks any known device found in neither as offline.
 * Before building the JSON, getData copies the merged records from allUserInfos into the online
 * map and adds an "uncfg" array. Optical power is written into allUserInfos records rather than
 * online ones, and a card reply also sets voaVersion on ApplicationEngine.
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

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataManager2 {
    private static final DataManager2 ourInstance = new DataManager2();

    private Map<Integer, UserInfo> allUserInfos = new LinkedHashMap<>();
    private Map<Integer, UserInfo> onUserInfos = new LinkedHashMap<>();
    /**
     * Filled only by addUncfgDevice and emptied only by clearUncfgDevice or clearAllData; its
     * entries never enter allUserInfos.
     */
    private Map<Integer, UserInfo> uncfgOnu = new LinkedHashMap<>();
    private Map<Integer, UserInfo> offUserInfos = new LinkedHashMap<>();

    private UserInfo justOnUserInfo;

    private String onurxpwr;
    private String oltrxpwr;

    private CardInfo cardInfo;


    public static DataManager2 getInstance() {
        return ourInstance;
    }

    private DataManager2() {
    }

    private void removeOffUserInfos(UserInfo onUserInfo) {
        if (offUserInfos.containsKey(onUserInfo.hashCode())) {
            justOnUserInfo = onUserInfo;
            offUserInfos.remove(onUserInfo.hashCode());
        }
    }

    /**
     * Offline entries are dropped only by addDevice, addUncfgDevice or clearAllData, never here.
     */
    public synchronized void findOffUserInfos() {
        for (Map.Entry<Integer, UserInfo> entry : allUserInfos.entrySet()) {
            // 既不在线也未登记的设备视为离线
            if (!onUserInfos.containsKey(entry.getKey()) && !uncfgOnu.containsKey(entry.getKey())) {
                offUserInfos.put(entry.getKey(), entry.getValue()); //离线的
            }
            if ((justOnUserInfo != null) && (offUserInfos.containsKey(justOnUserInfo.hashCode()))) {
                justOnUserInfo = null;
            }
        }
    }

    public void addDevice(UserInfo onUserInfo) {
        if (onUserInfo.total == 0) {
            return;
        }
        onUserInfos.put(onUserInfo.hashCode(), onUserInfo);
        addUserInfo(onUserInfo);
        removeOffUserInfos(onUserInfo);

        if ((justOnUserInfo != null) && (onUserInfos.containsKey(justOnUserInfo.hashCode()))) {
            justOnUserInfo = onUserInfos.get(justOnUserInfo.hashCode());
        }
    }

    /**
     * No total check here, and unlike removeOffUserInfos it does not mark the device as just
     * returned.
     */
    public void addUncfgDevice(UserInfo uncfgOnUserInfo) {
        uncfgOnu.put(uncfgOnUserInfo.hashCode(), uncfgOnUserInfo);
        if (offUserInfos.containsKey(uncfgOnUserInfo.hashCode())) {
            offUserInfos.remove(uncfgOnUserInfo.hashCode());
        }
        LogcatUtil.d("uncfgOnu" + uncfgOnu.size());
    }

    /**
     * Empties only the unconfigured map, so a known device not added again as unconfigured or
     * online becomes offline at the next findOffUserInfos.
     */
    public void clearUncfgDevice() {
        LogcatUtil.d("uncfgOnu清除");
        uncfgOnu.clear();
    }

    /**
     * Non-empty PPPoE entries overwrite the stored record at the same index; the new object's
     * other fields are dropped.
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
        ApplicationEngine.getInstance().voaVersion = reply.getVoaVersion();
        cardInfo = new CardInfo(reply);
    }

    /**
     * Updates records in allUserInfos, not the online map. A flag of -1 sets both receive powers;
     * any other flag writes the OLT reading only to oltrxpwrvalue, so flag 0 leaves oltrxpwr and
     * onurxpwr unchanged.
     */
    public void addOpticalPower(GetOpticalModuleinfoReply opticalModuleinfoReply) {
        onurxpwr = opticalModuleinfoReply.getONURXPWR();
        oltrxpwr = opticalModuleinfoReply.getOLTRXPER();
        for (Map.Entry<Integer, UserInfo> entry : allUserInfos.entrySet()) {
            UserInfo userInfo = entry.getValue();
            if (opticalModuleinfoReply.onuid == userInfo.onuId) {
                if (opticalModuleinfoReply.flag == -1) {
                    userInfo.oltrxpwr = opticalModuleinfoReply.getOLTRXPER();
                    userInfo.onurxpwr = opticalModuleinfoReply.getONURXPWR();
                } else {
                    userInfo.oltrxpwrvalue = opticalModuleinfoReply.getOLTRXPER();
                }
            }
            allUserInfos.put(userInfo.hashCode(), userInfo);
        }
    }

    public int getDeviceSize() {
        return onUserInfos.size();
    }

    /**
     * Replaces each online entry with the allUserInfos record under the same key, so the output
     * carries merged PPPoE accounts and the powers set by addOpticalPower; addDevice puts every
     * online key into allUserInfos. Each of these records then gets the last module-wide onurxpwr,
     * replacing its own value.
     */
    public String getData() {

        for (Map.Entry<Integer, UserInfo> entry : onUserInfos.entrySet()) {
            UserInfo userInfo = allUserInfos.get(entry.getKey());
            userInfo.onurxpwr = onurxpwr;
            int mpon = userInfo.total;
            onUserInfos.put(entry.getKey(), userInfo);
        }
        int  d = onUserInfos.size();
        // Refreshes the just-returned device from its allUserInfos record; its oltrxpwrvalue is
        // taken from that record's oltrxpwr, not its oltrxpwrvalue.
        if (justOnUserInfo != null && allUserInfos.containsKey(justOnUserInfo.hashCode())) {
            justOnUserInfo.onuId = allUserInfos.get(justOnUserInfo.hashCode()).onuId;
            justOnUserInfo.oltrxpwrvalue = allUserInfos.get(justOnUserInfo.hashCode()).oltrxpwr;
            justOnUserInfo.oltrxpwr = allUserInfos.get(justOnUserInfo.hashCode()).oltrxpwr;
            justOnUserInfo.onurxpwr = allUserInfos.get(justOnUserInfo.hashCode()).onurxpwr;
        }
        JSONObject object = new JSONObject();
        LogcatUtil.d("uncfgOnu"+uncfgOnu.size());
        AllDTO allDTO = new AllDTO(allUserInfos, onUserInfos, offUserInfos, justOnUserInfo, uncfgOnu);
        try {
            object.put("on", JsonUtil.mapToArray(allDTO.onUserInfos));
            object.put("uncfg", JsonUtil.mapToArray(allDTO.uncfgOnus));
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

    public void clearOnUserInfo() {
        onUserInfos.clear();
    }

    /**
     * Resets all four maps and justOnUserInfo but keeps cardInfo and the power strings.
     */
    public void clearAllData() {
        allUserInfos.clear();
        onUserInfos.clear();
        offUserInfos.clear();
        justOnUserInfo = null;
        uncfgOnu.clear();
    }
}
