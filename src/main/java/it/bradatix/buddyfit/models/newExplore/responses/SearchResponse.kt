package it.bradatix.buddyfit.models.newExplore.responses

import it.bradatix.buddyfit.models.newExplore.ExploreContent

/**
 * Everything that can be searched; the app filters it locally.
 */
data class SearchResponse(
    val liveClasses: List<ExploreContent.Workout>? = null,
    val replayClasses: List<ExploreContent.Workout>? = null,
    val programs: List<ExploreContent.Program>? = null,
    val mindfulnessGuides: List<ExploreContent.Guide>? = null,
    val trainers: List<ExploreContent.Trainer>? = null,
    val suggestedSearches: List<String>? = null
)
