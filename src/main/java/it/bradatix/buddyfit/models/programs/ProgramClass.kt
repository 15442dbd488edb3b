package it.bradatix.buddyfit.models.programs

import it.bradatix.buddyfit.models.mindfulness.MindfulnessTime
import it.bradatix.buddyfit.models.newExplore.ExploreContent
import it.bradatix.buddyfit.models.newModels.BuddyfitClass
import it.bradatix.buddyfit.navigation.running.RunningUtil

/**
 * An activity of a program: a workout, a mindfulness guide or a ride. The program screen shows
 * them together, sorted by orderNumber.
 */
sealed class ProgramClass {

    abstract val isCompleted: Boolean

    abstract fun orderNumber(): Int?

    class WorkoutProgramClass(val buddyfitClass: BuddyfitClass) : ProgramClass() {
        override val isCompleted: Boolean
            get() = buddyfitClass.attributes?.isCompleted == true

        override fun orderNumber(): Int? = buddyfitClass.attributes?.orderNumber
    }

    class MindfulnessProgramClass : ProgramClass() {
        var _id: String? = null
        var attributes: Attr? = null

        class Attr {
            var name: String? = null
            var pictureUrl: String? = null
            var translatedCategory: String? = null
            /**
             * Shortest and longest track, in minutes.
             */
            var durations: ExploreContent.Guide.Durations? = null
            var orderNumber: Int? = null
            var isCompleted: Boolean? = null
        }

        override val isCompleted: Boolean
            get() = attributes?.isCompleted == true

        override fun orderNumber(): Int? = attributes?.orderNumber

        /**
         * Duration range, e.g. "5-10 min". The same text is also readable as durationString.
         */
        fun getDurationString(): String =
            MindfulnessTime.getDurationString(attributes?.durations?.min, attributes?.durations?.max)

        val durationString: String
            @JvmName("durationStringValue") get() = getDurationString()
    }

    class RideProgramClass : ProgramClass() {
        var attributes: Attr? = null

        class Attr {
            /**
             * The program ride's id, passed on as text to open the ride.
             */
            var id: String? = null
            var name: String? = null
            /**
             * "run", "walk" or "bike".
             */
            var rideType: String? = null
            /**
             * Goal distance in meters.
             */
            var distance: Int? = null
            /**
             * Goal time in seconds.
             */
            var duration: Int? = null
            var orderNumber: Int? = null
            var isCompleted: Boolean? = null
        }

        override val isCompleted: Boolean
            get() = attributes?.isCompleted == true

        override fun orderNumber(): Int? = attributes?.orderNumber

        /**
         * The ride's goal: distance in km when set, otherwise time in minutes, otherwise empty.
         * The same text is also readable as goalString.
         */
        fun getGoalString(): String {
            attributes?.distance?.let { return "${RunningUtil.getFormattedDistance(it.toDouble())} km" }
            attributes?.duration?.let { return "${it / 60} min" }
            return ""
        }

        val goalString: String
            @JvmName("goalStringValue") get() = getGoalString()
    }
}
