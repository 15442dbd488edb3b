// Stand-in for com.github.bolaware:momentz (MomentzView), which the Maven registry does not serve.
// Written from this app's calls only; it is not the library's code.
package com.bolaware.viewstimerstory;

import android.view.View;

/** One page of a story: the view to show and how many seconds it stays. */
public class MomentzView {

    final View view;
    int durationInSeconds;

    public MomentzView(View view, int durationInSeconds) {
        this.view = view;
        this.durationInSeconds = durationInSeconds;
    }
}
