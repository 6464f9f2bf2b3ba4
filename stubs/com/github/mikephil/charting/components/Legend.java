// Stand-in for MPAndroidChart (com.github.mikephil.charting; no registry serves it): only the members
// this app calls. The chart draws its data sets as lines in the content area.
package com.github.mikephil.charting.components;

/** The legend (not drawn). */
public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
