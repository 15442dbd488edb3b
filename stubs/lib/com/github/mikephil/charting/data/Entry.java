// Stand-in for com.github.PhilJay:MPAndroidChart (Entry), which the Maven registry does not serve.
// Written from this app's calls only; it is not the library's code.
package com.github.mikephil.charting.data;

/** One point of a line chart. */
public class Entry {

    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public String toString() {
        return "Entry(x=" + x + ", y=" + y + ")";
    }
}
