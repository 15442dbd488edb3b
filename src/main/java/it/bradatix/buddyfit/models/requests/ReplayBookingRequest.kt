package it.bradatix.buddyfit.models.requests

/**
 * Books a replay; sendNotificationAt is the UTC date-time of the reminder.
 */
data class ReplayBookingRequest(
    val sendNotificationAt: String? = null
)
