/*
 * Shows a month calendar, marks days with background drawables from a list of day records, and
 * reports user actions through three nullable callbacks. The host sets onDateRangeChange,
 * onClickDate and onClickHistory, then calls getCurrentMonth to request the current month's range.
 * Each month swipe reports a new first-to-last-day range, formatted by DateUtil. layoutWith turns
 * each day record into a CurrentDayDecorator chosen from its today, completed and enrolled flags,
 * and setHistory fills in the history button's label. CalendarDay months are one-based, so they
 * are shifted by one whenever they pass to or from java.util.Calendar.
 */
package it.bradatix.buddyfit.home.profile.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.format.ArrayWeekDayFormatter
import com.prolificinteractive.materialcalendarview.format.MonthArrayTitleFormatter
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.CalendarData
import it.bradatix.buddyfit.models.CompletedWorkouts
import it.bradatix.buddyfit.utilities.DateUtil
import it.bradatix.buddyfit.utilities.extensions.log
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import kotlinx.android.synthetic.main.home_item_profile_user_calendar_activities.view.*
import java.util.Calendar
import java.util.Calendar.DAY_OF_MONTH
import java.util.Calendar.MONTH
import java.util.Calendar.YEAR

class UserCalendarActivitiesView(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.home_item_profile_user_calendar_activities, this, true)
        Calendar.getInstance().apply {
            set(get(YEAR), get(MONTH) + 1, 1)
            add(DAY_OF_MONTH, -1)
        }
        childCalendarView.state().edit().setMinimumDate(CalendarDay.from(2021, 3, 1)).commit()
        childCalendarView.setTitleFormatter(MonthArrayTitleFormatter(resources.getTextArray(R.array.months)))
        childCalendarView.setWeekDayFormatter(ArrayWeekDayFormatter(resources.getTextArray(R.array.short_weekdays)))
        childCalendarView.setTitleAnimationOrientation(MaterialCalendarView.VERTICAL)
        // Reports a range only when both ends were formatted, so a failed conversion sends no
        // callback at all.
        childCalendarView.setOnMonthChangedListener { widget, date ->
            val (dateStart, dateEnd) = getDates(date)
            if (dateStart != null && dateEnd != null) onDateRangeChange?.invoke(dateStart, dateEnd)
        }
        // The one-based CalendarDay month becomes Calendar's zero-based month, and the current
        // time of day stays on the result. onClickDate runs only if DateUtil returns a string.
        childCalendarView.setOnDateLongClickListener { _, date ->
            log(date)
            val dateCal = Calendar.getInstance()
            dateCal.set(date.year, date.month - 1, date.day)
            DateUtil.dateUTCToDateString(dateCal.time)?.let {
                onClickDate?.invoke(it)
            }
        }

        // The lookup is null-safe, so clicks are wired only if the inflated layout contains
        // historyButton.
        val btn = findViewById<MaterialButton>(R.id.historyButton)
        btn?.let { button ->
            button.setSafeOnClickListener {
                onClickHistory?.invoke()
            }
        }
    }

    /**
     * These callbacks start as null and are read only when an event fires, so they can be assigned
     * at any time after construction.
     */
    var onDateRangeChange : ((String, String) -> Unit)? = null
    var onClickDate : ((String) -> Unit)? = null
    var onClickHistory : (() -> Unit)? = null

    /**
     * Each call adds new decorators on top of those already on the calendar, and nothing here
     * removes them. Records whose date can't be parsed are skipped.
     */
    fun layoutWith(calendar: CalendarData) {
        val days = calendar.attributes?.days
        days?.forEach {
            val date = DateUtil.dateUTCStringToDate(it.attributes?.dayDate) ?: return@forEach
            val newCal = Calendar.getInstance()
            newCal.time = date
            // Branch order sets priority: for today, completed wins over enrolled, which wins over
            // plain today. A day that is not today then shows done, or enrolled if it is not past.
            // A past, enrolled, uncompleted day gets no decorator.
            if (DateUtil.isToday(date) && it.attributes?.isCompleted == true) {
                todayDone(listOf(CalendarDay.from(newCal.get(YEAR), newCal.get(MONTH) + 1, newCal.get(DAY_OF_MONTH))))
            } else if (DateUtil.isToday(date) && it.attributes?.hasEnrolledClass == true) {
                todayEnrolled(listOf(CalendarDay.from(newCal.get(YEAR), newCal.get(MONTH) + 1, newCal.get(DAY_OF_MONTH))))
            } else if (DateUtil.isToday(date)) {
                today(listOf(CalendarDay.from(newCal.get(YEAR), newCal.get(MONTH) + 1, newCal.get(DAY_OF_MONTH))))
            } else if (it.attributes?.isCompleted == true) {
                done(listOf(CalendarDay.from(newCal.get(YEAR), newCal.get(MONTH) + 1, newCal.get(DAY_OF_MONTH))))
            } else if (it.attributes?.hasEnrolledClass == true && !DateUtil.isPast(date)) {
                enrolled(listOf(CalendarDay.from(newCal.get(YEAR), newCal.get(MONTH) + 1, newCal.get(DAY_OF_MONTH))))
            } else {
                if (it.attributes?.isCompleted == true) {
                    done(listOf(CalendarDay.from(newCal.get(YEAR), newCal.get(MONTH) + 1, newCal.get(DAY_OF_MONTH))))
                }
            }
        }
    }

    /**
     * The label is built from a string resource with the completed-workout count as its argument.
     * The count is passed as null when completedWorkouts or its field is null.
     */
    fun setHistory(completedWorkouts: CompletedWorkouts?) {
        val btn = findViewById<MaterialButton>(R.id.historyButton)
        btn?.let { button ->
            button.text = context.getString(R.string.history_classes_completed, completedWorkouts?.completedWorkouts?.toString())
        }
        val btton = findViewById<MaterialButton>(R.id.historyButton)
        btton?.let { button ->
            button.text = context.getString(R.string.history_classes_completed, completedWorkouts?.completedWorkouts?.toString())
        }
    }

    /**
     * Matches days by equality with the given list, so one decorator can cover several days with
     * the same drawable.
     */
    class CurrentDayDecorator(
        private val days: List<CalendarDay>,
        private val selectionDrawable: Drawable? = null) : DayViewDecorator {

        override fun shouldDecorate(day: CalendarDay): Boolean {
            return days.contains(day)
        }

        /**
         * A null drawable, for example a missing resource, leaves the day view unchanged.
         */
        override fun decorate(view: DayViewFacade) {
            selectionDrawable?.let { view.setBackgroundDrawable(it) }
        }
    }

    /**
     * Uses the same range logic as a month swipe, so the host gets the range without waiting for
     * user navigation.
     */
    fun getCurrentMonth() {
        val calendarDay = CalendarDay.today()
        val (dateStart, dateEnd) = getDates(calendarDay)
        if (dateStart != null && dateEnd != null) onDateRangeChange?.invoke(dateStart, dateEnd)
    }

    /**
     * The todayDone, todayEnrolled and today helpers differ only in the drawable they pass to the
     * decorator.
     */
    private fun todayDone(days: List<CalendarDay>) {
        log(days, "toto")
        childCalendarView.addDecorators(
            CurrentDayDecorator(days,
                ContextCompat.getDrawable(context, R.drawable.calendar_circle_primary_red_white_border))
        )
    }

    private fun todayEnrolled(days: List<CalendarDay>) {
        log(days, "toto")
        childCalendarView.addDecorators(
            CurrentDayDecorator(days,
                ContextCompat.getDrawable(context, R.drawable.calendar_circle_white_border_with_dot))
        )
    }

    private fun today(days: List<CalendarDay>) {
        log(days, "toto")
        childCalendarView.addDecorators(
            CurrentDayDecorator(days,
                ContextCompat.getDrawable(context, R.drawable.calendar_circle_white_border))
        )
    }

    private fun done(days: List<CalendarDay>) {
        childCalendarView.addDecorators(
            CurrentDayDecorator(days,
                ContextCompat.getDrawable(context, R.drawable.calendar_circle_primary_red))
        )
    }

    private fun enrolled(days: List<CalendarDay>) {
        childCalendarView.addDecorators(
            CurrentDayDecorator(days,
                ContextCompat.getDrawable(context, R.drawable.calendar_dot_primary_red))
        )
    }

    /**
     * Example: for CalendarDay month 4, the start is Calendar month 3 (April) day 1. The end is
     * set to Calendar month 4 (May) day 1, then moved back one day to April 30.
     */
    private fun getDates(date: CalendarDay) : Pair<String?, String?> {
        val calendarStart = Calendar.getInstance()
        calendarStart.apply {
            set(date.year, date.month -1, 1)
        }
        val calendarEnd = Calendar.getInstance()
        calendarEnd.apply {
            set(date.year, date.month, 1)
            // For month 12, the Calendar month index is 12. A lenient Calendar rolls this over to
            // January 1 of the next year, so subtracting one day gives December 31.
            add(DAY_OF_MONTH, -1)
        }
        val dateStart = DateUtil.dateUTCToDateString(calendarStart.time)
        val dateEnd = DateUtil.dateUTCToDateString(calendarEnd.time)
        return Pair(dateStart, dateEnd)
    }

}
