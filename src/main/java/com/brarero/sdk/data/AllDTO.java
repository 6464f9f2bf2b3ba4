/*
 * Holds one snapshot of the device list as Integer-keyed UserInfo maps plus a single UserInfo. The
 * four-argument constructor leaves uncfgOnus null; the five-argument one chains to it and then
 * sets that map.
 */
package com.brarero.sdk.data;

import java.util.Map;

/**
 * 设备列表快照：全部、在线、离线、刚上线、未注册
 */
public class AllDTO {
    public Map<Integer, UserInfo> allUserInfos;
    public Map<Integer, UserInfo> onUserInfos;
    public Map<Integer, UserInfo> offUserInfos;
    public UserInfo justOnUserInfo;
    public Map<Integer, UserInfo> uncfgOnus;

    public AllDTO(Map<Integer, UserInfo> allUserInfos, Map<Integer, UserInfo> onUserInfos, Map<Integer, UserInfo> offUserInfos, UserInfo justOnUserInfo) {
        this.allUserInfos = allUserInfos;
        this.onUserInfos = onUserInfos;
        this.offUserInfos = offUserInfos;
        this.justOnUserInfo = justOnUserInfo;
    }

    public AllDTO(Map<Integer, UserInfo> allUserInfos, Map<Integer, UserInfo> onUserInfos, Map<Integer, UserInfo> offUserInfos, UserInfo justOnUserInfo, Map<Integer, UserInfo> uncfgOnus) {
        this(allUserInfos, onUserInfos, offUserInfos, justOnUserInfo);
        this.uncfgOnus = uncfgOnus;
    }

    @Override
    public String toString() {
        // The first three maps must be non-null because size() is called on them unguarded. A null
        // uncfgOnus prints 0, and a null justOnUserInfo prints an empty string.
        return "AllDTO{all=" + allUserInfos.size() + ", on=" + onUserInfos.size() + ", off=" + offUserInfos.size()
                + ", uncfg=" + (uncfgOnus == null ? 0 : uncfgOnus.size()) + ", just=" + (justOnUserInfo == null ? "" : justOnUserInfo.sn) + "}";
    }
}
