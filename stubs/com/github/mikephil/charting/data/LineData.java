// Stand-in for MPAndroidChart (com.github.mikephil.charting; no registry serves it): only the members
// this app calls. The chart draws its data sets as lines in the content area.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.Arrays;
import java.util.List;

/** The data sets of a line chart. */
public class LineData {
    private final List<ILineDataSet> sets;

    public LineData(ILineDataSet... sets) {
        this.sets = Arrays.asList(sets);
    }

    public ILineDataSet getDataSetByIndex(int index) {
        return sets.get(index);
    }

    public int getDataSetCount() {
        return sets.size();
    }

    public int getEntryCount() {
        int n = 0;
        for (ILineDataSet set : sets) {
            n += ((LineDataSet) set).getEntries().size();
        }
        return n;
    }
}
