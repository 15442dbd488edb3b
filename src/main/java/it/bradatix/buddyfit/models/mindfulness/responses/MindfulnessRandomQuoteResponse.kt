package it.bradatix.buddyfit.models.mindfulness.responses

/**
 * A motivational quote with its background picture.
 */
data class MindfulnessRandomQuoteResponse(
    val message: String? = null,
    val pictureUrl: String? = null
)
