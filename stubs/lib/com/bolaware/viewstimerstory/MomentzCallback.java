// Stand-in for com.github.bolaware:momentz (MomentzCallback), which the Maven registry does not
// serve. Written from this app's calls only; it is not the library's code.
package com.bolaware.viewstimerstory;

import android.view.View;

public interface MomentzCallback {

    /** A page has just been shown: view is its view and index its position in the list. */
    void onNextCalled(View view, Momentz momentz, int index);

    /** The last page has run out (or there were no pages). */
    void done();
}
