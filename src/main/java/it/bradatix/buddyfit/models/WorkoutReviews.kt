/*
 * Holds a nullable list of workout reviews, each with optional star rating, comment, program and
 * template ids, replay flags, creation time and author username.
 */
package it.bradatix.buddyfit.models

import it.bradatix.buddyfit.models.base.Obj

data class WorkoutReviews(
    val data: List<WorkoutReview>? = null
) {
    /**
     * Attributes is given as the type argument of Obj, which this review extends.
     */
    class WorkoutReview : Obj<WorkoutReview.Attributes>() {
        data class Attributes(
            val stars: Int? = null,
            val comment: String? = null,
            val programId: String? = null,
            val isReplay: Boolean? = null,
            val isReplayOnly: Boolean? = null,
            val templateId: Int? = null,
            val createdAt: String? = null,
            val username: String? = null
        )
    }
}
