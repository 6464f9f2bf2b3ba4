/*
 * Tracks devices and their per-device optical power in one shared instance, keyed by UserInfo
 * hashCode(), and merges repeat reports the same way as the other managers. addAllDevice records a
 * device as online and in the full registry, and as just returned if it was in the offline map.
 * addOpticalPower writes powers into matching allUserInfos records, and clearOnDevice empties only
 * the online map. Its public methods synchronize on the instance.
 */
package com.brarero.sdk;

import android.text.TextUtils;

import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.service.command.reply.GetOpticalModuleinfoReply;

import java.util.LinkedHashMap;
import java.util.Map;

public class GolbalDataManager {


    private static final GolbalDataManager GOLBAL_DATA_MANAGER = new GolbalDataManager();

    private Map<Integer, UserInfo> allUserInfos = new LinkedHashMap<>();
    private Map<Integer, UserInfo> onUserInfos = new LinkedHashMap<>();
    private Map<Integer, UserInfo> offUserInfos = new LinkedHashMap<>();

    private UserInfo justOnUserInfo;

    private String onurxpwr;

    public static GolbalDataManager getGolbalDataManager() {
        return GOLBAL_DATA_MANAGER;
    }

    private GolbalDataManager() {

    }

    /**
     * Reports with a total of 0 are dropped. The online map takes the new object, while
     * allUserInfos keeps the first one it saw.
     */
    public synchronized void addAllDevice(UserInfo userInfo) {
        if (userInfo.total == 0) {
            return;
        }

        addOnDevice(userInfo);
        addUserInfo(userInfo);
        removeOffUserInfos(userInfo);
    }

    private void addOnDevice(UserInfo onUserInfo) {
        onUserInfos.put(onUserInfo.hashCode(), onUserInfo);
    }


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


    private void removeOffUserInfos(UserInfo userInfo) {
        if (offUserInfos.containsKey(userInfo.hashCode())) {
            justOnUserInfo = userInfo;
            offUserInfos.remove(userInfo.hashCode());
        }
    }


    /**
     * Every record whose onuId matches the reply's onuid gets both powers; onurxpwr keeps the
     * latest module-wide value.
     */
    public synchronized void addOpticalPower(GetOpticalModuleinfoReply opticalModuleinfoReply) {
        onurxpwr = opticalModuleinfoReply.getONURXPWR();

        for (Map.Entry<Integer, UserInfo> entry : allUserInfos.entrySet()) {
            UserInfo userInfo = entry.getValue();
            if (opticalModuleinfoReply.onuid == userInfo.onuId) {
                userInfo.oltrxpwr = opticalModuleinfoReply.getOLTRXPER();
                userInfo.onurxpwr = opticalModuleinfoReply.getONURXPWR();
            }
            allUserInfos.put(userInfo.hashCode(), userInfo);
        }
    }

    public synchronized void clearOnDevice() {
        onUserInfos.clear();
    }
}
