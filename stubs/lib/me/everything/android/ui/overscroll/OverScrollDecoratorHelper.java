// Stand-in for me.everything:overscroll-decor-android (OverScrollDecoratorHelper), which the Maven
// registry does not serve. Written from this app's calls only; it is not the library's code.
// It attaches no bounce effect: the views keep their own scrolling and over-scroll glow untouched.
package me.everything.android.ui.overscroll;

import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

public final class OverScrollDecoratorHelper {

    public static final int ORIENTATION_VERTICAL = 0;
    public static final int ORIENTATION_HORIZONTAL = 1;

    private OverScrollDecoratorHelper() {
    }

    /**
     * Would add an elastic over-scroll to the list in the given direction. Here it only checks
     * the arguments; the list and its scrolling are left as they are.
     */
    public static void setUpOverScroll(RecyclerView recyclerView, int orientation) {
        if (orientation != ORIENTATION_VERTICAL && orientation != ORIENTATION_HORIZONTAL) {
            throw new IllegalArgumentException("orientation must be ORIENTATION_VERTICAL or ORIENTATION_HORIZONTAL");
        }
    }

    /**
     * Would add an elastic vertical over-scroll to the scroll view. Here the view is left as it is.
     */
    public static void setUpOverScroll(ScrollView scrollView) {
    }
}
