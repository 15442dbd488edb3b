/*
 * Holds six on/off workout filters, three durations and three levels, in one process-wide
 * singleton map keyed by private string constants, all false at start. Because it is an object,
 * every caller reads and writes the same state, and it lasts until the process ends. Setters write
 * a key and return the object, so calls can be chained. Getters read a key with a false fallback.
 * selectedFiltersCounter counts the true entries and resetFilters sets every entry back to false.
 */
package it.bradatix.buddyfit.navigation.workouts.filters

import kotlin.collections.mutableMapOf

object WorkoutFilters {
    private const val SHORT_DURATION_FILTER_KEY = "SHORT"
    private const val MEDIUM_DURATION_FILTER_KEY = "MEDIUM"
    private const val LONG_DURATION_FILTER_KEY = "LONG"
    private const val BEGINNER_LEVEL_FILTER_KEY = "BEGINNER"
    private const val INTERMEDIATE_LEVEL_FILTER_KEY = "INTERMEDIATE"
    private const val ADVANCED_LEVEL_FILTER_KEY = "ADVANCED"

    /**
     * The key set is fixed here, and no code in this object adds or removes keys afterwards.
     */
    private val selectedFiltersMap = mutableMapOf(
        SHORT_DURATION_FILTER_KEY to false,
        MEDIUM_DURATION_FILTER_KEY to false,
        LONG_DURATION_FILTER_KEY to false,
        BEGINNER_LEVEL_FILTER_KEY to false,
        INTERMEDIATE_LEVEL_FILTER_KEY to false,
        ADVANCED_LEVEL_FILTER_KEY to false)

    /**
     * Overwriting values of existing keys while iterating is not a structural change to the map,
     * so no ConcurrentModificationException occurs. Adding a new key inside this loop would be a
     * structural change.
     */
    fun resetFilters(){
        selectedFiltersMap.forEach {
            selectedFiltersMap[it.key] = false
        }
    }
    /**
     * The result ranges from 0 to 6. For example, with short and beginner set to true, the result
     * is 2.
     */
    fun selectedFiltersCounter(): Int {
        var counter = 0
        selectedFiltersMap.forEach {
            if (it.value == true){
                counter++
            }
        }
        return counter
    }

    /**
     * The false fallback only applies to a missing key, and all six keys exist from
     * initialization.
     */
    fun shortWorkoutsSelected() = selectedFiltersMap[SHORT_DURATION_FILTER_KEY] ?: false
    fun mediumWorkoutsSelected() = selectedFiltersMap[MEDIUM_DURATION_FILTER_KEY] ?: false
    fun longWorkoutsSelected() = selectedFiltersMap[LONG_DURATION_FILTER_KEY] ?: false
    fun beginnerWorkoutsSelected() = selectedFiltersMap[BEGINNER_LEVEL_FILTER_KEY] ?: false
    fun intermediateWorkoutsSelected() = selectedFiltersMap[INTERMEDIATE_LEVEL_FILTER_KEY] ?: false
    fun advancedWorkoutsSelected() = selectedFiltersMap[ADVANCED_LEVEL_FILTER_KEY] ?: false

    /**
     * Example: setShortWorkoutsFilter(true).setAdvancedWorkoutsFilter(true) chains on the same
     * object and leaves selectedFiltersCounter() at 2 if the other four filters are false.
     */
    fun setShortWorkoutsFilter(isSelected: Boolean) : WorkoutFilters {
        this.selectedFiltersMap[SHORT_DURATION_FILTER_KEY] = isSelected
        return this
    }

    fun setMediumWorkoutsFilter(isSelected: Boolean) : WorkoutFilters {
        this.selectedFiltersMap[MEDIUM_DURATION_FILTER_KEY] = isSelected
        return this
    }

    fun setLongWorkoutsFilter(isSelected: Boolean) : WorkoutFilters {
        this.selectedFiltersMap[LONG_DURATION_FILTER_KEY] = isSelected
        return this
    }

    fun setBeginnerWorkoutsFilter(isSelected: Boolean) : WorkoutFilters {
        this.selectedFiltersMap[BEGINNER_LEVEL_FILTER_KEY] = isSelected
        return this
    }

    fun setIntermediateWorkoutsFilter(isSelected: Boolean) : WorkoutFilters {
        this.selectedFiltersMap[INTERMEDIATE_LEVEL_FILTER_KEY] = isSelected
        return this
    }

    fun setAdvancedWorkoutsFilter(isSelected: Boolean) : WorkoutFilters {
        this.selectedFiltersMap[ADVANCED_LEVEL_FILTER_KEY] = isSelected
        return this
    }
}
