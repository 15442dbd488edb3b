package it.bradatix.buddyfit.models.newExplore.responses

import it.bradatix.buddyfit.models.newExplore.ExploreContent
import it.bradatix.buddyfit.models.newExplore.ForYouContent

/**
 * Content of the workouts page.
 */
data class WorkoutsResponse(
    val weeklyChallenge: ForYouContent? = null,
    val classesOfTheWeek: List<ExploreContent.Workout>? = null,
    val replayClasses: List<ExploreContent.WorkoutsSection>? = null,
    val trainers: List<ExploreContent.Trainer>? = null
)
