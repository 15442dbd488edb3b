package it.bradatix.buddyfit.models.requests

/**
 * Start, continue or stop of a streamed class: the class, whether it is a replay (or a download)
 * rather than the live, and whether it plays on a cast device.
 */
class TrackRequest(
    val classId: String?,
    val isReplay: Boolean,
    val isCast: Boolean
)
