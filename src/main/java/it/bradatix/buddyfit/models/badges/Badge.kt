/*
 * Models a badge whose fields can only be set inside the class, and derives its progress state
 * from the completion percentage and earn date. The public isCompleted, isInProgress and
 * isNotStarted flags all read the private state. formattedEarnDate turns the stored yyyy-MM-dd
 * earn date into dd/MM/yyyy.
 */
package it.bradatix.buddyfit.models.badges

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Badge {
    var _id: String? = null
        private set
    var name: String? = null
        private set
    var title: String? = null
        private set
    var subtitle: String? = null
        private set
    var description: String? = null
        private set
    var pictureUrl: String? = null
        private set
    var earnDate: String? = null
        private set
    var viewedAt: String? = null
        private set
    var completionPerc: Int? = null
        private set
    var unitsForCompletion: Int? = null
        private set
    var completionUnits: Int? = null
        private set

    enum class State {
        NotStarted, InProgress, Completed, Undefined
    }

    val isCompleted: Boolean
        get() = state == State.Completed

    val isInProgress: Boolean
        get() = state == State.InProgress

    val isNotStarted: Boolean
        get() = state == State.NotStarted

    private val state: State
        get() {
            // A null or 0 percentage means not started; any other value leads to InProgress,
            // Completed or Undefined.
            if (completionPerc != null && completionPerc != 0) {
                if (completionPerc!! in 1..99 && earnDate == null) {
                    return State.InProgress
                }
                // For example, 100 with an earn date gives Completed, while 50 with an earn date,
                // 100 without one, or a value outside 0..100 gives Undefined.
                return if (completionPerc == 100 && earnDate != null) State.Completed else State.Undefined
            }
            return State.NotStarted
        }

    fun formattedEarnDate(): String? {
        if (earnDate == null) {
            return null
        }
        var date: Date? = null
        // DateFormat.parse reads from the start of the string, so any text after the date part is
        // ignored.
        val originalFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val targetFormat: DateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        try {
            date = originalFormat.parse(earnDate)
        } catch (e: ParseException) {
            // An earn date that does not match the pattern yields null, as a missing date does.
            return null
        }
        return targetFormat.format(date)
    }
}
