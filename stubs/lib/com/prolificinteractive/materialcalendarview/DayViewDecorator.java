// Stand-in for the material-calendarview 2.x API (DayViewDecorator). The registry serves only
// com.prolificinteractive:material-calendarview:1.4.3, whose API differs (0-based months, no
// long-click listener). Written from this app's calls only; it is not the library's code.
package com.prolificinteractive.materialcalendarview;

/** Decides which days get decorated, and how (through the facade). */
public interface DayViewDecorator {

    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
