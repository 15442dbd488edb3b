package it.bradatix.buddyfit.models

/**
 * One row of the level grid. Only the first five items are shown.
 */
class LevelRow {
    var items: List<LevelItem?>? = null
}
