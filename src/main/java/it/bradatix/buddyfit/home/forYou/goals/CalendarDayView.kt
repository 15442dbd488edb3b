/*
 * A selectable weekday chip: with sets its label and click handler and starts unselected, and
 * selectDay recolors text and rounded background together, storing the state in the view's own
 * isSelected.
 */
package it.bradatix.buddyfit.home.forYou.goals

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.extensions.toPx

/**
 * One weekday of the weekly goal: its short name; a tap reports its value and whether it was
 * selected, and the owner decides with [selectDay].
 */
class CalendarDayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val label = TextView(context).apply {
        gravity = Gravity.CENTER
        setPadding(4.toPx, 10.toPx, 4.toPx, 10.toPx)
    }

    init {
        addView(label, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun with(name: String, value: Int, onClick: (value: Int, selected: Boolean) -> Unit) {
        label.text = name
        // Every bind starts unselected, so the owner must call selectDay afterwards for days
        // already chosen.
        selectDay(false)
        // isSelected is read at tap time, giving the state before any change the owner then makes.
        setSafeOnClickListener { onClick(value, isSelected) }
    }

    fun selectDay(selected: Boolean) {
        isSelected = selected
        label.setTextColor(ContextCompat.getColor(context, if (selected) R.color.gray1d else R.color.lightWhite))
        // A new drawable on each call, with an 8 toPx corner radius.
        label.background = GradientDrawable().apply {
            cornerRadius = 8.toPx.toFloat()
            setColor(ContextCompat.getColor(context, if (selected) R.color.primary else R.color.gray2a))
        }
    }
}
