package it.bradatix.buddyfit.models.responses

/**
 * Answer of UserClassRepository.getReplayStreamingCor: the replay's playable (HLS or mp4) URL.
 */
class ReplayStreamingResponse {
    var videoUrl: String? = null
}
