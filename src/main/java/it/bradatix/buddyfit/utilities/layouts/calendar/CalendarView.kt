package it.bradatix.buddyfit.utilities.layouts.calendar

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView
import android.widget.LinearLayout

import it.bradatix.buddyfit.models.ClassCalendarDay
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

import java.util.Date

/**
 * A row of days: [layout] draws them, [refreshLayout] redraws them after their states change, and
 * a tap on a day passes its date and position to the listener given to [setOnClick].
 */
class CalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : HorizontalScrollView(context, attrs) {

    private val row = LinearLayout(context)
    private var days: List<ClassCalendarDay> = emptyList()
    private var onClick: ((Date, Int) -> Unit)? = null

    init {
        isHorizontalScrollBarEnabled = false
        addView(row)
    }

    fun setOnClick(onClick: (date: Date, position: Int) -> Unit) {
        this.onClick = onClick
    }

    fun layout(days: List<ClassCalendarDay>) {
        this.days = days
        row.removeAllViews()
        days.forEachIndexed { position, day ->
            row.addView(CalendarDayView(context).apply {
                setSafeOnClickListener { onClick?.invoke(day.date, position) }
            })
        }
        refreshLayout()
    }

    fun refreshLayout() {
        days.forEachIndexed { position, day -> (row.getChildAt(position) as? CalendarDayView)?.with(day) }
    }
}
