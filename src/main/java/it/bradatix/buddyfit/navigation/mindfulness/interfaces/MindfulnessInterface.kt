/*
 * Callbacks for opening a mindfulness category or guide by id; both default to no-ops.
 */
package it.bradatix.buddyfit.navigation.mindfulness.interfaces

interface MindfulnessInterface {
    fun showCategory(idCategory: String?) {}
    fun showGuide(idGuide: String?) {}
}
