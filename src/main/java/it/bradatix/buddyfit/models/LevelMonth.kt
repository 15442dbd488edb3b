package it.bradatix.buddyfit.models

/**
 * A month in the levels history: its label and the medal reached in it.
 */
class LevelMonth(monthLabel: String? = null, levelMedal: LevelItem? = null) {
    val title: String? = monthLabel
    val type: LevelItem? = levelMedal
}
