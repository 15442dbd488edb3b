// Stand-in for the material-calendarview 2.x API (OnDateLongClickListener). The registry serves only
// com.prolificinteractive:material-calendarview:1.4.3, whose API differs (0-based months, no
// long-click listener). Written from this app's calls only; it is not the library's code.
package com.prolificinteractive.materialcalendarview;

public interface OnDateLongClickListener {

    void onDateLongClick(MaterialCalendarView widget, CalendarDay date);
}
