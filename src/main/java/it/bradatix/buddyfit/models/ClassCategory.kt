package it.bradatix.buddyfit.models

/**
 * Groups of class category keys, used by the streaming screens to pick the reaction set and to
 * decide when a stretching class should be suggested afterwards. A key that is in none of the
 * lists matches nothing.
 */
object ClassCategory {
    val flexibility: List<String> = listOf("yoga", "pilates", "stretching", "mobility", "postural")
    val strength: List<String> = listOf("strength", "tone", "total_body", "upper_body", "lower_body", "abs", "functional")
    val cardio: List<String> = listOf("cardio", "hiit", "dance", "boxing")
}
