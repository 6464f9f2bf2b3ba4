package com.brarero.foh_100.mvp.otdr;

import android.graphics.Matrix;

import com.github.mikephil.charting.charts.LineChart;

public class OTDRUtil {
    /** Metres per sample (c in m/s, group index x10000, sample rate in MHz). */
    public static float getDSP(long c, long n, long f) {
        return com.brarero.sdk.util.OTDRUtil.getDSP((int) c, (int) n, (int) f);
    }

    /** A raw 16-bit sample in dB. */
    public static float getValue(int raw) {
        return com.brarero.sdk.util.OTDRUtil.getValue(raw);
    }

    public static void chartXZoom(LineChart lc, int range, int screenWidth) {
        float maxXSize = screenWidth + 1568 - 40;
        float xRange = range;
        // zoom factor is range divided by the smaller of range and the visible size
        float scaleX = xRange / (maxXSize >= xRange ? xRange : maxXSize);
        Matrix m = new Matrix();
        m.postScale(scaleX, 1f);
        lc.getViewPortHandler().refresh(m, lc, false);
        lc.animateX(500);
        lc.invalidate();
    }

    private static float getXZoom(int range) {
        if (range < 392)
            return 1f;
        else
            return range / 392f;
    }
}
