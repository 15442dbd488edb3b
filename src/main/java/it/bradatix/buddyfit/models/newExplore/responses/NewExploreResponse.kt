/*
 * A plain holder for the explore page reply, with no logic: NewContent nests the page's sections
 * and suggestedClasses sits beside it. Every field is nullable and defaults to null, so any
 * section may be absent.
 */
package it.bradatix.buddyfit.models.newExplore.responses

import it.bradatix.buddyfit.models.newExplore.ExploreContent
import it.bradatix.buddyfit.models.newExplore.ForYouContent
import it.bradatix.buddyfit.models.newModels.BuddyfitCompanyClasses

/**
 * Content of the explore page.
 */
data class NewExploreResponse(
    val newContent: NewContent? = null,
    val suggestedClasses: List<ExploreContent.Workout>? = null
) {
    /**
     * contests and weeklyChallenge are single cards, not lists; mindfulness holds guides rather
     * than workouts.
     */
    data class NewContent(
        val contests: ForYouContent.Contest? = null,
        val weeklyChallenge: ForYouContent? = null,
        val companyClasses: BuddyfitCompanyClasses? = null,
        val nextLive: List<ExploreContent.Workout>? = null,
        val fitness: List<ExploreContent.Workout>? = null,
        val yoga: List<ExploreContent.Workout>? = null,
        val mindfulness: List<ExploreContent.Guide>? = null,
        val programs: List<ExploreContent.Program>? = null,
        val trainers: List<ExploreContent.Trainer>? = null
    )
}
