package com.brarero.foh_100.ui.setting;

/**
 * One optical-power threshold pair ("ONU,ONU", "ONU,SPL", "OLT,ONU", "OLT,SPL"), in dBm.
 */
public class ThresholdSettingModel {
    public String type;
    public float lower;
    public float upper;
}
