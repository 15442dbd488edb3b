package it.bradatix.buddyfit.models.requests

/**
 * Deletes the weight entry with this id.
 */
data class WeightDeleteRequest(
    val weightId: String
)
