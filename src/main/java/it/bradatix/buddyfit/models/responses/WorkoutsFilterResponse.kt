package it.bradatix.buddyfit.models.responses

import it.bradatix.buddyfit.models.newExplore.ExploreContent

/**
 * Workout filter options. Only the equipment icon lookup is used.
 */
class WorkoutsFilterResponse {

    class Equipment {
        companion object {
            /**
             * Same mapping as ExploreContent.Equipment: icon drawable for an equipment key, or
             * null for unknown keys.
             */
            fun getIconResource(key: String?): Int? = ExploreContent.Equipment.getIconResource(key)
        }
    }
}
