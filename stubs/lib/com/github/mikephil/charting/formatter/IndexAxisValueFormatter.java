// Stand-in for com.github.PhilJay:MPAndroidChart (IndexAxisValueFormatter), which the Maven registry
// does not serve. Written from this app's calls only; it is not the library's code.
package com.github.mikephil.charting.formatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Axis labels taken from a list: the value x is labelled with the item at index round(x). */
public class IndexAxisValueFormatter {

    private final List<String> values;

    public IndexAxisValueFormatter(Collection<String> values) {
        this.values = values == null ? new ArrayList<>() : new ArrayList<>(values);
    }

    /** The label for x, or "" when x is not an index of the list. */
    public String getFormattedValue(float x) {
        int index = Math.round(x);
        return index >= 0 && index < values.size() && values.get(index) != null ? values.get(index) : "";
    }
}
