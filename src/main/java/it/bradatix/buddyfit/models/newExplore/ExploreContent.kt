/*
 * Nested data holders describe explore content: sections pairing a title with a list of workouts
 * or programs, plus guides, trainers, levels, categories and equipment. Every field is a mutable
 * nullable property that defaults to null, so an instance can be created empty and filled one
 * field at a time, and readers must handle null for any field. Workout, Guide, Program and Trainer
 * share PictureUrls for their image links. The only behaviour is Equipment.getIconResource, which
 * maps an equipment key to a drawable id.
 */
package it.bradatix.buddyfit.models.newExplore

import it.bradatix.buddyfit.R

/**
 * The outer class has no fields of its own. Its classes are nested rather than inner, so each one
 * can be created without an ExploreContent instance.
 */
class ExploreContent {

    class WorkoutsSection {
        var title: String? = null
        var classes: List<Workout>? = null

    }


    class Workout {
        var id: String? = null
        var name: String? = null
        var duration: Int? = null
        var pictureUrls: PictureUrls? = null
        var startsAt: String? = null
        var endsAt: String? = null
        var isReplay: Boolean? = null
        var isReplayOnly: Boolean? = null
        var isCompleted: Boolean? = null
        var locale: String? = null
        var level: String? = null
        var category: String? = null
        var equipments: List<String>? = null
        var trainerName: String? = null
        var weekPosition: Int? = null

        enum class Type {
            Workouts
        }
    }

    class Guide {
        var id: String? = null
        var title: String? = null
        var pictureUrls: PictureUrls? = null
        var durations: Durations? = null
        var isCompleted: Boolean? = null

        /**
         * Both bounds are strings rather than numbers, so a caller that compares or does
         * arithmetic on them has to parse them first.
         */
        class Durations {
            var min: String? = null
            var max: String? = null
        }
    }

    class ProgramsSection {
        var title: String? = null
        var programs: List<Program>? = null
    }

    class Program {
        var id: String? = null
        var name: String? = null
        var isEnrolled: Boolean? = null
        var pictureUrls: PictureUrls? = null
        var currentWeek: Int? = null
        var durationWeeks: Int? = null
        var completedClasses: Int? = null
        var totalClasses: Int? = null
        var completionPerc: Int? = null
        var completedOverride: Boolean? = null
        var suggestedLevel: String? = null
        var trainersName: List<String>? = null
    }

    class Trainer {
        var id: String? = null
        var fullName: String? = null
        var pictureUrls: PictureUrls? = null
    }

    class Level {
        var _key: String? = null
        var label: String? = null
    }

    class Category {
        var _key: String? = null
        var label: String? = null
        var pictureUrl: String? = null
    }

    class Equipment {
        var _key: String? = null
        var label: String? = null

        companion object {
            // Maps an equipment key to its icon drawable, or null for unknown keys
            fun getIconResource(key: String?): Int? {
                // The when compares the key exactly and with case, and a null key matches no
                // branch. For example, "dumbbells" returns R.drawable.ic_eq_dumbbells, while
                // "Dumbbells" and null both fall through to else and return null.
                return when (key) {
                    "kettlebell" -> R.drawable.ic_eq_kettlebell
                    "yoga_block" -> R.drawable.ic_eq_yoga_block
                    "dumbbells" -> R.drawable.ic_eq_dumbbells
                    "pilates_circle_ring" -> R.drawable.ic_eq_pilates_circle_ring
                    "no_jump" -> R.drawable.ic_eq_no_jump
                    "pilates_ball" -> R.drawable.ic_eq_pilates_ball
                    "jump_rope" -> R.drawable.ic_eq_jump_rope
                    "bench" -> R.drawable.ic_eq_bench
                    "weights" -> R.drawable.ic_eq_weights
                    "slider" -> R.drawable.ic_eq_slider
                    "anklets" -> R.drawable.ic_eq_anklets
                    "step" -> R.drawable.ic_eq_step
                    "bands" -> R.drawable.ic_eq_bands
                    "chair" -> R.drawable.ic_eq_chair
                    else -> null
                }
            }
        }
    }

    class PictureUrls {
        var list: String? = null
        var hero: String? = null
        var planner: String? = null
        /**
         * _2x and _3x each hold their own ZoomPictureUrls, which has the same list, hero and
         * planner slots as this class. Either one may be null while the plain fields are set.
         */
        var _2x: ZoomPictureUrls? = null
        var _3x: ZoomPictureUrls? = null

        class ZoomPictureUrls {
            var list: String? = null
            var hero: String? = null
            var planner: String? = null
        }
    }
}
