/*
 * Fills seven fixed day cells for the current UTC week. Each date is computed from Monday at noon,
 * and each cell is styled from the entry at the same index of weekStatus. Because weekStatus is
 * read by position, it must be ordered Monday first, and a null or short list leaves the missing
 * days plain. The selected day is matched by comparing DateUtil day strings, not Date instants.
 */
package it.bradatix.buddyfit.home.forYou.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.newExplore.ForYouContent
import it.bradatix.buddyfit.utilities.DateUtil
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The days of this week, Monday first (UTC, as the planner's days). A done day is drawn in the
 * accent colour, a scheduled one in bold, the selected one on a light background. Tapping a day
 * hands its date (noon UTC) to onDayClick.
 */
class ForYouCalendarWeekView(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {

    /**
     * Order matters here: the index is both the day offset from Monday and the position in
     * weekStatus.
     */
    private val dayIds = listOf(
        R.id.calendarDay1, R.id.calendarDay2, R.id.calendarDay3, R.id.calendarDay4,
        R.id.calendarDay5, R.id.calendarDay6, R.id.calendarDay7
    )

    init {
        LayoutInflater.from(context).inflate(R.layout.home_item_for_you_calendar_week, this, true)
    }

    fun with(weekStatus: List<ForYouContent.PlannerDayStatus>?, selectedDay: Date, onDayClick: (Date) -> Unit) {
        val utc = TimeZone.getTimeZone("UTC")
        val monday = Calendar.getInstance(utc).apply {
            // Using noon instead of midnight leaves half a day of margin, so the date stays on the
            // same calendar day when it is read in a zone less than twelve hours off UTC.
            firstDayOfWeek = Calendar.MONDAY
            set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
            set(Calendar.HOUR_OF_DAY, 12)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // Both formatters use UTC so the printed name and number match the UTC date whatever the
        // device zone, while the locale still picks the language of the day name.
        val dayName = SimpleDateFormat("EEE", Locale.getDefault()).apply { timeZone = utc }
        val dayNumber = SimpleDateFormat("d", Locale.getDefault()).apply { timeZone = utc }
        val selected = DateUtil.dateUTCToDateString(selectedDay)

        // Each day is a clone of monday plus index days, so monday itself is never shifted. For
        // example, index 3 gives Thursday at noon UTC.
        dayIds.forEachIndexed { index, id ->
            val date = (monday.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, index) }.time
            val status = weekStatus?.getOrNull(index)
            findViewById<TextView>(id).apply {
                text = context.getString(R.string.for_you_calendar_day, dayName.format(date), dayNumber.format(date))
                setTypeface(null, if (status?.workoutScheduled == true) Typeface.BOLD else Typeface.NORMAL)
                setTextColor(ResourcesCompat.getColor(resources, if (status?.workoutDone == true) R.color.primary else R.color.lightWhite, null))
                // Colour 0 is fully transparent, which clears a highlight left over from an
                // earlier bind.
                setBackgroundColor(
                    if (DateUtil.dateUTCToDateString(date) == selected) ResourcesCompat.getColor(resources, R.color.gray2a, null)
                    else 0
                )
                setSafeOnClickListener { onDayClick(date) }
            }
        }
    }
}
