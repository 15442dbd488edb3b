package it.bradatix.buddyfit.models.responses

/**
 * Envelope of the older API: a status flag, the payload and an error message.
 */
class ApiBody<T>(
    val status: Boolean? = null,
    val data: T? = null,
    val error: String? = null
)
