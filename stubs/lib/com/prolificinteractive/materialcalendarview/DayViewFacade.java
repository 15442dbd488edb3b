// Stand-in for the material-calendarview 2.x API (DayViewFacade). The registry serves only
// com.prolificinteractive:material-calendarview:1.4.3, whose API differs (0-based months, no
// long-click listener). Written from this app's calls only; it is not the library's code.
package com.prolificinteractive.materialcalendarview;

import android.graphics.drawable.Drawable;

/** What a decorator may change on a day: here, its background. */
public class DayViewFacade {

    private Drawable background;

    DayViewFacade() {
    }

    public void setBackgroundDrawable(Drawable drawable) {
        background = drawable;
    }

    Drawable getBackground() {
        return background;
    }
}
