package it.bradatix.buddyfit.models

/**
 * An emoji reaction in a live class. index is its slot, 0 to 5, in the reactions bar.
 */
data class Reaction(
    val icon: String? = null,
    val index: Int? = null
)
