// Stand-in for MPAndroidChart (com.github.mikephil.charting; no registry serves it): only the members
// this app calls. The chart draws its data sets as lines in the content area.
package com.github.mikephil.charting.components;

/** The x axis. */
public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
