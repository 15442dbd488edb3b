// Stand-in for com.github.PhilJay:MPAndroidChart (LineData), which the Maven registry does not
// serve. Written from this app's calls only; it is not the library's code.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

/** The lines a LineChart draws. */
public class LineData {

    private final List<LineDataSet> dataSets;

    public LineData(LineDataSet... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }
}
