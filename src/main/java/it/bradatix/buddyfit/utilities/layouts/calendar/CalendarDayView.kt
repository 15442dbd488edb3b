package it.bradatix.buddyfit.utilities.layouts.calendar

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class CalendarDayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    companion object {
        enum class State { SELECTED, DESELECTED, DISABLED }
    }
}
