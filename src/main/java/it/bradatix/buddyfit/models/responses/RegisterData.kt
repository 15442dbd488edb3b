package it.bradatix.buddyfit.models.responses

import it.bradatix.buddyfit.models.User

/**
 * A sign-up: the session token and the new user. A blank token means it failed.
 */
class RegisterData(
    val token: String? = null,
    val user: User? = null
)
