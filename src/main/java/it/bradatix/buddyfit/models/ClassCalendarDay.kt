package it.bradatix.buddyfit.models

import it.bradatix.buddyfit.utilities.layouts.calendar.CalendarDayView
import java.util.Date

/**
 * One day cell of a class calendar. Callers fill it field by field and change state as the
 * selection moves.
 */
class ClassCalendarDay {
    var date: Date = Date()
    var enrolled: Boolean = false
    var state: CalendarDayView.Companion.State? = null
}
