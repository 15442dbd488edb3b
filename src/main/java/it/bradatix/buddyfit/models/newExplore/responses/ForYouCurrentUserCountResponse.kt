package it.bradatix.buddyfit.models.newExplore.responses

/**
 * How many users are training right now.
 */
data class ForYouCurrentUserCountResponse(
    val currentUsersCount: Int? = null
)
