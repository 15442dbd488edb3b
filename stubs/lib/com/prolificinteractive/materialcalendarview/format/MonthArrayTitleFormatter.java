// Stand-in for the material-calendarview 2.x API (MonthArrayTitleFormatter). The registry serves only
// com.prolificinteractive:material-calendarview:1.4.3, whose API differs (0-based months, no
// long-click listener). Written from this app's calls only; it is not the library's code.
package com.prolificinteractive.materialcalendarview.format;

import com.prolificinteractive.materialcalendarview.CalendarDay;

/** Title "<month name> <year>", the name taken from a 12-item array (January first). */
public class MonthArrayTitleFormatter {

    private final CharSequence[] monthLabels;

    public MonthArrayTitleFormatter(CharSequence[] monthLabels) {
        if (monthLabels == null || monthLabels.length < 12) {
            throw new IllegalArgumentException("monthLabels must have 12 items");
        }
        this.monthLabels = monthLabels;
    }

    public CharSequence format(CalendarDay day) {
        return monthLabels[day.getMonth() - 1] + " " + day.getYear();
    }
}
