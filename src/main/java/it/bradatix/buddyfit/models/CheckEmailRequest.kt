package it.bradatix.buddyfit.models

/**
 * Asks the server whether an email address can still be used for a new account.
 */
data class CheckEmailRequest(
    val email: String? = null
)
