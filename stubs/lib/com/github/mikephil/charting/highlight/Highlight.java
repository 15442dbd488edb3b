// Stand-in for com.github.PhilJay:MPAndroidChart (Highlight), which the Maven registry does not serve.
// Written from this app's calls only; it is not the library's code.
package com.github.mikephil.charting.highlight;

/** The chart value that is highlighted (picked by a tap). */
public class Highlight {

    private final float x;
    private final float y;

    public Highlight(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
