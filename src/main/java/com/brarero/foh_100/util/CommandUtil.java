/*
 * Translates between GPON port state names and numeric codes 1 to 8, turns a JSON array into
 * UserInfo objects, and formats the current time. getStateCode accepts several spellings for some
 * states, while getState returns one name per code, so a name such as "Power off" comes back as
 * "offLine" after a round trip through both methods.
 */
package com.brarero.foh_100.util;

import com.brarero.sdk.data.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandUtil {

    /**
     * Matching is exact and case-sensitive; any other string, including null, falls through to -1.
     */
    public static int getStateCode(String state) {
        if ("onLine".equals(state)) {
            return 1;
        } else if ("unRegister".equals(state))
            return 2;
        else if ("Power off".equals(state) || "offLine".equals(state))
            return 3;
        else if ("Empty".equals(state) || "Vacant".equals(state))
            return 4;
        else if ("Fiber break".equals(state))
            return 5;
        else if ("Fall off".equals(state) || "No ONU".equals(state))
            return 6;
        else if ("Rogue ONU".equals(state))
            return 7;
        else if ("Long glow".equals(state))
            return 8;
        return -1;
    }


    /**
     * Null input gives an empty list. An element that is not a JSON object, or that makes the
     * UserInfo constructor throw JSONException, is logged and skipped, so the list can be shorter
     * than the array.
     */
    public static List<UserInfo> jsonToUserInfo(JSONArray userInfoArray) {
        List<UserInfo> userInfoList = new ArrayList<>();
        if (userInfoArray == null)
            return userInfoList;
        for (int i = 0; i < userInfoArray.length(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = userInfoArray.getJSONObject(i);
                UserInfo userInfo = new UserInfo(jsonObject);
                userInfoList.add(userInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userInfoList;
    }

    public static String getNowDate() {
        Date date = new Date();
        // Formats with the device's default time zone and locale, on a 24-hour clock.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        return time;
    }


    /**
     * Codes outside 1 to 8 match no case and return the empty string rather than null.
     */
    public static String getState(int GPONState) {
        String result = "";
        switch (GPONState) {
            case 1:
                result = "onLine";
                break;
            case 2:
                result = "unRegister";
                break;
            case 3:
                result = "offLine";
                break;
            case 4:
                result = "Vacant";
                break;
            case 5:
                result = "Fiber break";
                break;
            case 6:
                result = "No ONU";
                break;
            case 7:
                result = "Rogue ONU";
                break;
            case 8:
                result = "Long glow";
                break;
        }

        return result;
    }
}
