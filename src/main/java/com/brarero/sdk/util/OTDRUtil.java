package com.brarero.sdk.util;

/**
 * OTDR 采样换算
 */
public class OTDRUtil {

    /**
     * Metres per sample: light speed c (m/s) over twice the group index (n / 10000) times the
     * sample rate f (MHz).
     */
    public static float getDSP(int c, int n, int f) {
        return (float) (c / (2.0 * (n / 10000.0) * f * 1e6));
    }

    /** A raw 16-bit sample (thousandths of a dB) in dB. */
    public static float getValue(int raw) {
        return raw / 1000f;
    }
}
