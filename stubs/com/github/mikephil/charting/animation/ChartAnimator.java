// Stand-in for MPAndroidChart (com.github.mikephil.charting; no registry serves it): only the members
// this app calls. The chart draws its data sets as lines in the content area.
package com.github.mikephil.charting.animation;

/** The chart's animation phase (drawing is not animated here). */
public class ChartAnimator {
}
