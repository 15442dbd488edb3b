// Stand-in for com.github.PhilJay:MPAndroidChart (XAxis), which the Maven registry does not serve.
// Written from this app's calls only; it is not the library's code.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

/** The x axis: how its labels are made and the smallest step between two labels. */
public class XAxis {

    private IndexAxisValueFormatter valueFormatter;
    private float granularity = 1f;

    public IndexAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    /** With no formatter the axis has no labels. */
    public void setValueFormatter(IndexAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public float getGranularity() {
        return granularity;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }
}
