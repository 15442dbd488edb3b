package it.bradatix.buddyfit.models

/**
 * A class in the training history. It is also passed to the feedback screen as Gson JSON.
 */
data class HistoryClass(
    val _id: String? = null,
    val title: String? = null,
    val picture: String? = null,
    val trainerName: String? = null,
    val isReplay: Boolean? = null,
    val ratingStars: Int? = null,
    /**
     * Date-time string; rides and classes of a day are ordered by comparing it as text.
     */
    val eventDatetime: String? = null
)
