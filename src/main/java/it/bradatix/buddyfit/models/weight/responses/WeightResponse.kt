package it.bradatix.buddyfit.models.weight.responses

import it.bradatix.buddyfit.models.weight.WeightData

/**
 * The user's weight entries, oldest first.
 */
data class WeightResponse(
    val data: List<WeightData>? = null
)
