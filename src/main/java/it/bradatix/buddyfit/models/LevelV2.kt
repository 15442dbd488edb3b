package it.bradatix.buddyfit.models

/**
 * The user's level progress: current level, days done toward the next one, the grid rows and the
 * monthly history.
 */
class LevelV2 {
    var currentLevel: LevelName? = null
    var currentRowPosition: Int? = null
    var daysToComplete: Int? = null
    var completedDays: Int? = null
    var rows: List<LevelRow>? = null
    var monthlyProgress: List<LevelProgress>? = null

    class LevelProgress {
        var monthLabel: String? = null
        /**
         * Level key such as "starter" or "explorer".
         */
        var level: String? = null
    }

    companion object {
        /**
         * The names are the API's level keys, so they stay lower case.
         */
        enum class LevelName { explorer, adventurer, athlete, champion, superstar }
    }
}
