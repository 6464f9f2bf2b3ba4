// Stand-in for MPAndroidChart (com.github.mikephil.charting; no registry serves it): only the members
// this app calls. The chart draws its data sets as lines in the content area.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.view.View;

/** The chart's content area and its zoom (a matrix on the pixels of the content). */
public class ViewPortHandler {
    private float left, top, right, bottom;
    private final Matrix touchMatrix = new Matrix();

    public void setContent(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public float contentLeft() {
        return left;
    }

    public float contentTop() {
        return top;
    }

    public float contentRight() {
        return right;
    }

    public float contentBottom() {
        return bottom;
    }

    public Matrix getMatrixTouch() {
        return touchMatrix;
    }

    /** Takes newMatrix as the zoom; the chart is redrawn when asked. */
    public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
        touchMatrix.set(newMatrix);
        if (invalidate) {
            chart.invalidate();
        }
        return newMatrix;
    }
}
