// Stand-in for MPAndroidChart (com.github.mikephil.charting; no registry serves it): only the members
// this app calls. The chart draws its data sets as lines in the content area.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;

/** Values to pixels and back, over the value range the chart shows and its zoom. */
public class Transformer {
    private final ViewPortHandler viewPort;
    private float xMin, xMax = 1, yMin, yMax = 1;

    public Transformer(ViewPortHandler viewPort) {
        this.viewPort = viewPort;
    }

    public void prepare(float xMin, float xMax, float yMin, float yMax) {
        this.xMin = xMin;
        this.xMax = xMax > xMin ? xMax : xMin + 1;
        this.yMin = yMin;
        this.yMax = yMax > yMin ? yMax : yMin + 1;
    }

    public MPPointD getPixelForValues(float x, float y) {
        float[] p = {viewPort.contentLeft() + (x - xMin) / (xMax - xMin) * (viewPort.contentRight() - viewPort.contentLeft()),
                viewPort.contentBottom() - (y - yMin) / (yMax - yMin) * (viewPort.contentBottom() - viewPort.contentTop())};
        viewPort.getMatrixTouch().mapPoints(p);
        return new MPPointD(p[0], p[1]);
    }

    public MPPointD getValuesByTouchPoint(float x, float y) {
        Matrix inverse = new Matrix();
        viewPort.getMatrixTouch().invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        double vx = xMin + (p[0] - viewPort.contentLeft()) / (viewPort.contentRight() - viewPort.contentLeft()) * (xMax - xMin);
        double vy = yMin + (viewPort.contentBottom() - p[1]) / (viewPort.contentBottom() - viewPort.contentTop()) * (yMax - yMin);
        return new MPPointD(vx, vy);
    }
}
