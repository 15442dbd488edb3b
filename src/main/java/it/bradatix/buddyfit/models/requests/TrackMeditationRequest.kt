package it.bradatix.buddyfit.models.requests

/**
 * Start, continue or stop of a mindfulness track: the track listened to and its guide.
 */
class TrackMeditationRequest(
    val trackId: String? = null,
    val guideId: String? = null
)
