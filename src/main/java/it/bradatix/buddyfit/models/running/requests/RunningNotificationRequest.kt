package it.bradatix.buddyfit.models.running.requests

/**
 * Sets the running reminder; sendNotificationAt is a UTC date-time.
 */
data class RunningNotificationRequest(
    val sendNotificationAt: String?
)
