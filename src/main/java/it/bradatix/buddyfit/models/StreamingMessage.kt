package it.bradatix.buddyfit.models

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A chat message of a live class.
 */
class StreamingMessage {
    var message: String? = null
    var meta: Meta? = null
    /**
     * Send time as a chat timetoken, in units of 100 ns since the epoch; it also identifies the
     * message when it is deleted.
     */
    var timeToken: Long? = null

    class Meta {
        var userDisplayName: String? = null
        var profilePictureUrl: String? = null
        var userProfileLevel: Int? = null
    }

    private val sentAtMillis: Long?
        get() = timeToken?.let { it / 10_000L }

    /**
     * Milliseconds since the message was sent, or null without a time.
     */
    val passedMillis: Long?
        get() = sentAtMillis?.let { Date().time - it }

    /**
     * Send time as "HH:mm".
     */
    val formattedTime: String?
        get() = sentAtMillis?.let { SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(it)) }

    /**
     * Delay until the elapsed-time label changes: the seconds label turns into minutes after one
     * minute, and the minutes label changes every minute up to six minutes. Null afterwards, when
     * the label shows the fixed send time.
     */
    val nextTimerUpdate: Long?
        get() {
            val passed = passedMillis ?: return null
            return when {
                passed < 0L -> -passed
                passed <= 60_000L -> 60_001L - passed
                passed <= 360_000L -> 60_000L - (passed % 60_000L)
                else -> null
            }
        }
}
