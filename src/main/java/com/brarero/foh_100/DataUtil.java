package com.brarero.foh_100;

import com.blankj.utilcode.util.SPUtils;
import com.brarero.sdk.data.UserInfo;
import com.google.gson.Gson;

/**
 * Keeps what the user typed for an ONU (its port number), by UserInfo.hashCode(), in the
 * preferences file "user_info", so it outlives the screens and the app.
 */
public class DataUtil {
    private static final DataUtil instance = new DataUtil();
    private final SPUtils store = SPUtils.getInstance("user_info");
    private final Gson gson = new Gson();

    public static DataUtil getInstance() {
        return instance;
    }

    /** null when nothing was kept for that ONU */
    public UserInfo getUserInfo(int key) {
        String json = store.getString(String.valueOf(key), "");
        return json.isEmpty() ? null : gson.fromJson(json, UserInfo.class);
    }

    public void addUserInfos(UserInfo userInfo) {
        if (userInfo != null) {
            store.put(String.valueOf(userInfo.hashCode()), gson.toJson(userInfo));
        }
    }
}
