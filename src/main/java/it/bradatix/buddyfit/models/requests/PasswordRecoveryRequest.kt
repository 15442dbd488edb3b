package it.bradatix.buddyfit.models.requests

/**
 * Asks for a password reset email.
 */
data class PasswordRecoveryRequest(
    val email: String? = null
)
