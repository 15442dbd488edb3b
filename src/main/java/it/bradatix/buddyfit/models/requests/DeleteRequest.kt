package it.bradatix.buddyfit.models.requests

/**
 * Asks for the account to be deleted; sent only after the user confirms.
 */
data class DeleteRequest(
    val confirm: Boolean
)
