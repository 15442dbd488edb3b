// Stand-in for com.github.PhilJay:MPAndroidChart (Legend), which the Maven registry does not serve.
// Written from this app's calls only; it is not the library's code.
package com.github.mikephil.charting.components;

/** The legend of the lines; when enabled, LineChart writes each non-empty line label at the top. */
public class Legend {

    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
