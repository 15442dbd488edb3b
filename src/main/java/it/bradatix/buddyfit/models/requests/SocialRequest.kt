package it.bradatix.buddyfit.models.requests

/**
 * Login or sign-up through a social account, e.g. Google.
 */
data class SocialRequest(
    val email: String?,
    val socialAccountId: String?,
    val socialAccountProvider: String?
)
