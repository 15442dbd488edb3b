package it.bradatix.buddyfit.models.requests

/**
 * A weight entry; weightDate is a date string and weight is in kg.
 */
class WeightRequest {
    var weightDate: String? = null
    var weight: Double? = null
}
