package com.brarero.foh_100.ui.check;

import com.brarero.sdk.data.UserInfo;

/**
 * One port of the port table (kept as JSON in the pref "TableData"). statusCheck: -1 untested,
 * 1..8 the codes of CommandUtil.getState.
 */
public class EndCheckModel {
    public int portIndex;
    public int statusCheck = -1;
    public String statusCheckStr = "";
    public String statusDetail = "";
    public UserInfo userInfo;
    public String timestarp = "";
    public String longitude = "";
    public String latitude = "";
    public String before1310 = "";
    public String before1490 = "";
    public String after1310 = "";
    public String after1490 = "";
    public String oltName = "";
    public String ponName = "";
}
