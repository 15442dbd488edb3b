package it.bradatix.buddyfit.models.requests

/**
 * A watched class saved locally until it can be sent. timestamp is the start in epoch
 * milliseconds, as text, and duration is in seconds.
 */
data class TrackOfflineRequest(
    val timestamp: String?,
    val userId: String?,
    val classId: String?,
    val isReplay: Boolean?,
    val duration: Int?
)
