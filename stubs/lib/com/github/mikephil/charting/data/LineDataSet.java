// Stand-in for com.github.PhilJay:MPAndroidChart (LineDataSet), which the Maven registry does not
// serve. Written from this app's calls only; it is not the library's code.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** The entries of one line, with its label and whether each point's value is written next to it. */
public class LineDataSet {

    private final List<Entry> entries;
    private final String label;
    private boolean drawValues = true;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : new ArrayList<>(entries);
        this.label = label;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
