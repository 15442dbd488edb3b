// Stand-in for com.github.PhilJay:MPAndroidChart (Description), which the Maven registry does not
// serve. Written from this app's calls only; it is not the library's code.
package com.github.mikephil.charting.components;

/** The chart's description text. This stand-in has no text to show, so only the switch exists. */
public class Description {

    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
