/*
 * A seven-cell week row, Monday to Sunday, that fills consecutive days of a month from a start
 * date. setupWeek hides all cells, then shows and numbers the cells from the start date's weekday
 * onward. It returns the date after Sunday for the next row, or null once the month's last day is
 * placed.
 */
package it.bradatix.buddyfit.home.profile.mood.calendar.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import it.bradatix.buddyfit.R
import java.util.Calendar
import java.util.Date

class CalendarMoodWeekView(context: Context, attributeSet: AttributeSet? = null) :
    FrameLayout(context, attributeSet) {

    /**
     * Ordered Monday first, so index 0 is Monday, matching the weekday formula in setupWeek.
     */
    val days: List<CalendarMoodDayView>

    init {
        LayoutInflater.from(context).inflate(R.layout.view_calendar_mood_week, this, true)
        days = listOf(
            findViewById(R.id.monday),
            findViewById(R.id.tuesday),
            findViewById(R.id.wednesday),
            findViewById(R.id.thursday),
            findViewById(R.id.friday),
            findViewById(R.id.saturday),
            findViewById(R.id.sunday)
        )
    }

    fun setupWeek(from: Date): Date? {
        visibility = View.VISIBLE

        val calendar = Calendar.getInstance()
        calendar.time = from
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; adding 5 mod 7 makes Monday 0:
        // Monday 2 gives 0, Saturday 7 gives 5, Sunday 1 gives 6.
        val weekDay = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 // 0 Mon - 6 Sun

        // all invisible
        days.forEach {
            it.visibility = View.INVISIBLE
        }

        // visible only the days of the month and sets text
        for (dayIndex in weekDay..6) {
            val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
            days[dayIndex].setupDay(dayOfMonth.toString())
            // The check comes after the cell is filled, so the last day is shown before returning
            // null, and the cells after it stay hidden.
            if (dayOfMonth == calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) return null
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }

        // Reached only when Sunday is filled without reaching the month's end, so this is the
        // following Monday.
        return calendar.time
    }

}
