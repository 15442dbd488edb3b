package it.bradatix.buddyfit.models.mindfulness.responses

import it.bradatix.buddyfit.models.mindfulness.MindfulnessCategoryFilter
import it.bradatix.buddyfit.models.mindfulness.MindfulnessGuide

/**
 * Content of the mindfulness page.
 */
data class MindfulnessExploreResponse(
    val featuredGuide: MindfulnessGuide? = null,
    val followedGuides: List<MindfulnessGuide>? = null,
    val suggestedGuides: List<MindfulnessGuide>? = null,
    val newGuides: List<MindfulnessGuide>? = null,
    val sleepingStories: List<MindfulnessGuide>? = null,
    /**
     * Duration filters, in minutes.
     */
    val minutesFilters: List<Int>? = null,
    val categoriesFilters: List<MindfulnessCategoryFilter>? = null,
    val motivationalStatement: String? = null,
    val motivationalPictureUrl: String? = null
)
