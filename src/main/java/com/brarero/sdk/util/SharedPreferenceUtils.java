/*
 * Reads and writes app settings through utilcode's default SPUtils store. There are two boolean
 * flags that default to false, plus free string entries that default to an empty string.
 */
package com.brarero.sdk.util;

import com.blankj.utilcode.util.SPUtils;

/**
 * 应用设置（默认 SharedPreferences，Context 由 utilcode 取得）
 */
public class SharedPreferenceUtils {
    private static final String KEY_LOG = "saveLog";
    private static final String KEY_OPTICAL_POWER = "opticalPower";

    /** 是否把日志保存到文件 */
    public static boolean get() {
        return SPUtils.getInstance().getBoolean(KEY_LOG, false);
    }

    public static void set(boolean saveLog) {
        SPUtils.getInstance().put(KEY_LOG, saveLog);
    }

    /** 是否逐个读取ONU光功率 */
    public static boolean getOpticalPower() {
        return SPUtils.getInstance().getBoolean(KEY_OPTICAL_POWER, false);
    }

    public static void setOpticalPower(boolean opticalPower) {
        SPUtils.getInstance().put(KEY_OPTICAL_POWER, opticalPower);
    }

    /** "" when the key is absent */
    public static String getString(String key) {
        // A missing key and a stored empty string both return "", so callers cannot tell them
        // apart.
        return SPUtils.getInstance().getString(key, "");
    }

    public static void setString(String key, String value) {
        SPUtils.getInstance().put(key, value);
    }
}
