package it.bradatix.buddyfit.models.mindfulness

/**
 * Mindfulness activity of one day: the mood checked in, if any, and how many guides were joined.
 */
class MindfulnessDailyActivity {
    var dayOfMonth: Int? = null
    var mood: String? = null
    var joinedGuides: Int? = null

    companion object {
        /**
         * Days with a mood check-in.
         */
        fun totalCheckIns(activities: List<MindfulnessDailyActivity?>): Int =
            activities.count { it?.mood != null }

        /**
         * Guides joined over all days; a missing count adds nothing.
         */
        fun totalSessions(activities: List<MindfulnessDailyActivity?>): Int =
            activities.sumOf { it?.joinedGuides ?: 0 }
    }
}
