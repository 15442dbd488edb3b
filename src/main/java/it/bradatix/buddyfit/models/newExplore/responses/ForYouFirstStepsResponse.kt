package it.bradatix.buddyfit.models.newExplore.responses

import it.bradatix.buddyfit.models.newExplore.ForYouContent

/**
 * The first steps card; hide is true once it should no longer appear.
 */
data class ForYouFirstStepsResponse(
    val hide: Boolean? = null,
    val steps: List<ForYouContent.Step>? = null
)
