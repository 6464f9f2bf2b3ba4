package com.brarero.foh_100.ui.check;

import com.brarero.sdk.data.UserInfo;

import java.util.List;

/**
 * The ONU lists of the pre-install check, posted on EventBus for ONUDetailActivity.
 */
public class OnuDetailMessage {
    public List<UserInfo> onLineList;
    public List<UserInfo> unRegisterList;
    public List<UserInfo> unMarkList;
}
