package it.bradatix.buddyfit.models.mindfulness

/**
 * Formats guide durations given in minutes.
 */
object MindfulnessTime {

    /**
     * "5-10 min" for a range, "5 min" when only one bound is known or both are equal, and an empty
     * string when neither is known.
     */
    fun getDurationString(min: String?, max: String?): String {
        val lower = min?.takeIf { it.isNotBlank() }
        val upper = max?.takeIf { it.isNotBlank() }
        return when {
            lower != null && upper != null && lower != upper -> "$lower-$upper min"
            lower != null -> "$lower min"
            upper != null -> "$upper min"
            else -> ""
        }
    }
}
