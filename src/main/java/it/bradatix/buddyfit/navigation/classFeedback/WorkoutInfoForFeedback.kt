package it.bradatix.buddyfit.navigation.classFeedback

/**
 * The class to ask feedback for, stored as JSON in the preferences after a streamed class.
 * id is the class id; fromStreaming tells it was watched in the streaming screens.
 */
data class WorkoutInfoForFeedback(
    val id: String?,
    val fromStreaming: Boolean?
)
