package it.bradatix.buddyfit.models.responses

/**
 * Envelope of the newer API: the payload sits under data.
 */
class ApiNewBody<T>(
    val data: T? = null
)
