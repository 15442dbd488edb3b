/*
 * Draws one calendar cell as a single centred label on two lines, weekday over day of the month.
 * CalendarView creates the cells and calls with again after the states change, so each call resets
 * the text, colours, background and selection from the day it is given.
 */
package it.bradatix.buddyfit.utilities.layouts.calendar

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.ClassCalendarDay
import it.bradatix.buddyfit.utilities.extensions.toPx

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * One day of a [CalendarView]: the weekday and the day of the month, coloured by its state.
 */
class CalendarDayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    companion object {
        enum class State { SELECTED, DESELECTED, DISABLED }
    }

    private val label = TextView(context).apply {
        gravity = Gravity.CENTER
        setPadding(10.toPx, 6.toPx, 10.toPx, 6.toPx)
    }

    init {
        addView(label)
    }

    fun with(day: ClassCalendarDay) {
        // Both parts follow the default locale, so in English a Monday the 3rd shows Mon above 3.
        val weekday = SimpleDateFormat("EEE", Locale.getDefault()).format(day.date)
        val dayOfMonth = SimpleDateFormat("d", Locale.getDefault()).format(day.date)
        label.text = "$weekday\n$dayOfMonth"
        val selected = day.state == State.SELECTED
        // Selected days get accent text on a light fill, disabled days grey text, and any other
        // state light text on a transparent fill.
        label.setTextColor(ContextCompat.getColor(context, when (day.state) {
            State.SELECTED -> R.color.primary
            State.DISABLED -> R.color.gray8b
            else -> R.color.lightWhite
        }))
        label.background = GradientDrawable().apply {
            cornerRadius = 8.toPx.toFloat()
            setColor(ContextCompat.getColor(context, if (selected) R.color.lightWhite else R.color.transparent))
        }
        // Copies the choice into the view's own selected state, so it matches what the colours
        // show.
        isSelected = selected
    }
}
