package com.brarero.otdr.utils;

import android.graphics.Matrix;

import com.brarero.otdr.model.OTDRLightEyeParamsModel;
import com.brarero.otdr.widget.MyLineChart;

/**
 * OTDR values: metres per sample, total losses, zoom of the trace, pass/fail of an event.
 */
public class OTDRUtil {

    public static float getDSP(int c, int n, int f) {
        return com.brarero.sdk.util.OTDRUtil.getDSP(c, n, f);
    }

    /** The total loss at each key event: the sum of the event losses up to it. */
    public static float[] getTLoss(SORFileUtils.CSorFileBase base) {
        float[] total = new float[base.keyEvent.vEvent.size()];
        float sum = 0;
        for (int i = 0; i < total.length; i++) {
            sum += base.keyEvent.vEvent.get(i).eventLoss;
            total[i] = sum;
        }
        return total;
    }

    /** The whole trace up to just past the last event (centre) of full. */
    public static void chartInitZoom(MyLineChart chart, float centre, float full) {
        zoom(chart, Math.max(1f, full / Math.max(centre * 1.1f, 1f)), 0);
    }

    /** A tenth of the trace around centre, or all of it when centre is half of full. */
    public static void chartXZoom(MyLineChart chart, float centre, float full) {
        float scale = centre * 2 == full ? 1f : 10f;
        zoom(chart, scale, full <= 0 ? 0 : centre / full);
    }

    private static void zoom(MyLineChart chart, float scale, float at) {
        Matrix m = new Matrix();
        float left = chart.getViewPortHandler().contentLeft();
        float width = chart.getViewPortHandler().contentRight() - left;
        m.postScale(scale, 1f, left + width * at, 0);
        chart.getViewPortHandler().refresh(m, chart, true);
    }

    /**
     * 0 when the event passes; -4 when an end event's total loss is over the limit; -1 when an
     * event's loss is over its limit (reflective events: the connector limit); -2 when its
     * reflectance is over the limit.
     */
    public static int getEventPassOrFail(OTDRLightEyeParamsModel m, float loss, float tLoss, float reflect, String type, int reflectType) {
        if (type.contains("E")) {
            return tLoss > m.totalLoss ? -4 : 0;
        }
        if (type.contains("S")) {
            return 0;
        }
        if (loss > (reflectType == 1 ? m.connectorLoss : m.spliceLoss)) {
            return -1;
        }
        return reflect != 0 && reflect > m.reflectance ? -2 : 0;
    }
}
