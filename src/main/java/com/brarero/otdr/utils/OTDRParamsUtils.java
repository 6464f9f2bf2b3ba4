package com.brarero.otdr.utils;

import com.blankj.utilcode.util.SPUtils;
import com.brarero.otdr.model.OTDRLightEyeParamsModel;
import com.google.gson.Gson;

/**
 * The pass/fail thresholds kept in the preferences (key "OtdrParams"); null when none is kept.
 */
public class OTDRParamsUtils {
    private static final OTDRParamsUtils instance = new OTDRParamsUtils();

    public static OTDRParamsUtils getInstance() {
        return instance;
    }

    public OTDRLightEyeParamsModel getOtdrParams() {
        String json = SPUtils.getInstance().getString("OtdrParams", "");
        return json.isEmpty() ? null : new Gson().fromJson(json, OTDRLightEyeParamsModel.class);
    }
}
