// Stand-in for com.github.PhilJay:MPAndroidChart (ChartTouchListener), which the Maven registry does not serve.
// Written from this app's calls only; it is not the library's code.
package com.github.mikephil.charting.listener;

/** Holds the kinds of gesture that OnChartGestureListener is told about. */
public abstract class ChartTouchListener {

    public enum ChartGesture {
        NONE, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING
    }

    private ChartTouchListener() {
    }
}
