// Stand-in for the material-calendarview 2.x API (OnMonthChangedListener). The registry serves only
// com.prolificinteractive:material-calendarview:1.4.3, whose API differs (0-based months, no
// long-click listener). Written from this app's calls only; it is not the library's code.
package com.prolificinteractive.materialcalendarview;

public interface OnMonthChangedListener {

    /** date is the first day of the month now shown. */
    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}
