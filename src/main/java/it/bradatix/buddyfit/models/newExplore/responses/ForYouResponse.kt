/*
 * A plain holder with no logic: the outer lists carry the day's main content and More nests the
 * rest. Every field is nullable and defaults to null, so any of them may be absent.
 */
package it.bradatix.buddyfit.models.newExplore.responses

import it.bradatix.buddyfit.models.newExplore.ExploreContent
import it.bradatix.buddyfit.models.newExplore.ForYouContent

/**
 * The For You planner of one day: its goals, extras, enrolled programs and the other cards.
 */
data class ForYouResponse(
    val today: List<ForYouContent>? = null,
    val extra: List<ForYouContent>? = null,
    val programs: List<ExploreContent.Program>? = null,
    val more: More? = null
) {
    /**
     * yearInReview and moodCheckIn are single cards and the rest are lists; nextLive and
     * suggestedPrograms use explore types rather than ForYouContent.
     */
    data class More(
        val disneyChallenges: List<ForYouContent.DisneyChallenge>? = null,
        val challenges: List<ForYouContent.Challenge>? = null,
        val contests: List<ForYouContent.Contest>? = null,
        val yearInReview: ForYouContent? = null,
        val latestPrograms: List<ForYouContent>? = null,
        val moodCheckIn: ForYouContent.MoodCheckIn? = null,
        val nextLive: List<ExploreContent.Workout>? = null,
        val suggestedClasses: List<ForYouContent>? = null,
        val suggestedPrograms: List<ExploreContent.Program>? = null,
        val surveys: List<ForYouContent.Survey>? = null
    )
}
