/*
 * A six-row month grid that lays out weeks from a start date, moves between months and marks days
 * with mood and guide data. setupMonth hides every week, then asks each week in turn to fill from
 * a date. Each week returns the next Monday, which feeds the following row, until a week reports
 * the month's end. previousMonth and nextMonth need one earlier setupMonth call, since they shift
 * the stored date. addActivities matches activities to visible cells by day number, so it should
 * run after setupMonth.
 */
package it.bradatix.buddyfit.home.profile.mood.calendar.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.mindfulness.MindfulnessDailyActivity
import java.util.Calendar
import java.util.Date

class CalendarMoodMonthView(context: Context, attributeSet: AttributeSet? = null) :
    FrameLayout(context, attributeSet) {

    private val weeks: List<CalendarMoodWeekView>
    /**
     * Null until setupMonth runs, so month navigation does nothing before then.
     */
    private var firstMonthDay: Date? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_calendar_mood_month, this, true)
        weeks = listOf(
            findViewById(R.id.week1),
            findViewById(R.id.week2),
            findViewById(R.id.week3),
            findViewById(R.id.week4),
            findViewById(R.id.week5),
            findViewById(R.id.week6)
        )
    }

    fun setupMonth(firstMonthDay: Date) {
        this.firstMonthDay = firstMonthDay
        val calendar = Calendar.getInstance().apply {
            time = firstMonthDay
        }
        // Hiding all six rows first leaves the unused rows hidden in months that need only four or
        // five.
        weeks.forEach { week ->
            week.visibility = View.INVISIBLE
        }
        // The loop stops at the week holding the month's last day, because setupWeek returns null
        // there; a 31-day month starting on Monday fills five rows, the fifth holding days 29 to
        // 31.
        for (i in 0..5) {
            // view visibility e setup
            val nextMonday = weeks[i].setupWeek(calendar.time) ?: break
            calendar.time = nextMonday
        }
    }

    fun previousMonth() {
        firstMonthDay?.let {
            val calendar = Calendar.getInstance()
            calendar.time = it
            // Starting from the 1st, adding -1 month gives the 1st of the previous month, rolling
            // January back to December of the previous year.
            calendar.add(Calendar.MONTH, -1)
            setupMonth(calendar.time)
        }
    }

    fun nextMonth(){
        firstMonthDay?. let {
            val calendar = Calendar.getInstance()
            calendar.time = it
            calendar.add(Calendar.MONTH, 1)
            setupMonth(calendar.time)
        }
    }

    /**
     * The first null entry stops the loop, so any activities after it are not applied.
     */
    fun addActivities(monthlyActivities:List<MindfulnessDailyActivity?>){
        for (activity in monthlyActivities){
            if (activity == null) { break }
            for (week in weeks) {
                for (day in week.days){
                    // Activities without a dayOfMonth are skipped, and so are cells without a
                    // number or not shown.
                    if (day.visibility != View.VISIBLE) continue
                    val activityDay = activity.dayOfMonth ?: continue
                    val dayView = day.getDayOfMonth() ?: continue
                    if (activityDay == dayView){
                        activity.mood?.let {
                            day.setSmile(it)
                        }
                        activity.joinedGuides?.let {
                            // A guide count above zero switches the cell to the bordered
                            // background; zero or null keeps the plain one.
                            if(it > 0){
                                day.hasGuides()
                            }
                        }
                        // This break leaves only the current week's day loop; later weeks are
                        // still scanned, but after setupMonth each day number appears in just one
                        // visible cell, so they find no further match.
                        break
                    }
                }
            }
        }
    }
}
