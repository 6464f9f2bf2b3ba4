package com.brarero.otdr.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The trace chart of the OTDR detail view: the app's chart (A/B cursors, event markers) that
 * also keeps the test's group index and sample rate, the event letters and the selected event.
 */
public class MyLineChart extends com.brarero.foh_100.widget.MyLineChart {
    private float indexN;
    private int sampleFreq;
    private String[] eventArray = new String[0];
    private int markPointSelected = -1;

    public MyLineChart(Context context) {
        super(context);
    }

    public MyLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParams(float indexN, int sampleFreq) {
        this.indexN = indexN;
        this.sampleFreq = sampleFreq;
    }

    public void setEventArray(String[] labels) {
        eventArray = labels;
        invalidate();
    }

    public String[] getEventArray() {
        return eventArray;
    }

    /** The event row selected in the list (-1 none). */
    public void setMarkPointSelected(int index) {
        markPointSelected = index;
        invalidate();
    }

    public int getMarkPointSelected() {
        return markPointSelected;
    }
}
