package it.bradatix.buddyfit.models

import it.bradatix.buddyfit.models.base.Obj

/**
 * Activity calendar for a date range: one entry per day, each with its own flags.
 */
class CalendarData : Obj<CalendarData.Attr>() {

    class Attr {
        var days: List<Day>? = null
    }

    class Day : Obj<Day.Attr>() {
        class Attr {
            /**
             * A date string (no time), parsed through DateUtil.dateUTCStringToDate.
             */
            var dayDate: String? = null
            var isCompleted: Boolean? = null
            var hasEnrolledClass: Boolean? = null
        }
    }
}
