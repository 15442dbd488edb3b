package it.bradatix.buddyfit.models

/**
 * Selected filters for live classes, kept in preferences. Each list holds the selected keys, and
 * null means nothing selected in that group.
 */
class LiveFilters {
    var categories: List<String>? = null
    var trainers: List<String>? = null
    var times: List<String>? = null
    var durations: List<String>? = null
    var equipments: List<String>? = null
    var levels: List<String>? = null

    /** How many options are selected, over all the groups. */
    fun activeFilter(): Int = listOf(categories, trainers, times, durations, equipments, levels).sumOf { it?.size ?: 0 }
}
