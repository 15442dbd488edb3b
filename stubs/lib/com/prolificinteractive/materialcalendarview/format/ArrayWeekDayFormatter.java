// Stand-in for the material-calendarview 2.x API (ArrayWeekDayFormatter). The registry serves only
// com.prolificinteractive:material-calendarview:1.4.3, whose API differs (0-based months, no
// long-click listener). Written from this app's calls only; it is not the library's code.
package com.prolificinteractive.materialcalendarview.format;

/** Weekday labels from a 7-item array, Monday first (index 0 = Monday ... 6 = Sunday). */
public class ArrayWeekDayFormatter {

    private final CharSequence[] weekDayLabels;

    public ArrayWeekDayFormatter(CharSequence[] weekDayLabels) {
        if (weekDayLabels == null || weekDayLabels.length != 7) {
            throw new IllegalArgumentException("weekDayLabels must have 7 items");
        }
        this.weekDayLabels = weekDayLabels;
    }

    /** isoDayOfWeek: 1 = Monday ... 7 = Sunday. */
    public CharSequence format(int isoDayOfWeek) {
        return weekDayLabels[isoDayOfWeek - 1];
    }
}
