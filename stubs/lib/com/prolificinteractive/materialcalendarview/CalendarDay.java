// Stand-in for the material-calendarview 2.x API (CalendarDay). The registry serves only
// com.prolificinteractive:material-calendarview:1.4.3, whose API differs (0-based months, no
// long-click listener). Written from this app's calls only; it is not the library's code.
package com.prolificinteractive.materialcalendarview;

import java.util.Calendar;

/** A day of the calendar; month is 1-based (1 = January). */
public final class CalendarDay {

    private final int year;
    private final int month;
    private final int day;

    private CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /** month is 1-based: from(2021, 3, 1) is 1 March 2021. */
    public static CalendarDay from(int year, int month, int day) {
        return new CalendarDay(year, month, day);
    }

    public static CalendarDay today() {
        Calendar c = Calendar.getInstance();
        return new CalendarDay(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    public int getYear() {
        return year;
    }

    /** 1-based month (1 = January). */
    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    boolean isBefore(CalendarDay other) {
        if (year != other.year) return year < other.year;
        if (month != other.month) return month < other.month;
        return day < other.day;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CalendarDay)) return false;
        CalendarDay that = (CalendarDay) o;
        return year == that.year && month == that.month && day == that.day;
    }

    @Override
    public int hashCode() {
        return (year * 100 + month) * 100 + day;
    }

    @Override
    public String toString() {
        return "CalendarDay{" + year + "-" + month + "-" + day + "}";
    }
}
