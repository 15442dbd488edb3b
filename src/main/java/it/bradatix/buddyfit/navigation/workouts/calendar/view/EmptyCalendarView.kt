package it.bradatix.buddyfit.navigation.workouts.calendar.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.utilities.extensions.toPx

/**
 * Shown by the live calendar when the chosen day has no classes.
 */
class EmptyCalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    init {
        gravity = Gravity.CENTER
        setPadding(24.toPx, 48.toPx, 24.toPx, 48.toPx)
        setTextColor(ContextCompat.getColor(context, R.color.lightWhite))
        setText(R.string.workouts_calendar_empty)
    }
}
