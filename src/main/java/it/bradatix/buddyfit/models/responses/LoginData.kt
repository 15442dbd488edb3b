package it.bradatix.buddyfit.models.responses

import it.bradatix.buddyfit.models.User

/**
 * A successful login: the session token and the user.
 */
class LoginData(
    val token: String? = null,
    val user: User? = null
)
