package it.bradatix.buddyfit.utilities.validator

import android.util.Patterns

/**
 * Checks of what the user types before it is sent: an email address and a new password.
 */
class Validator {

    fun isEmailValid(email: String?): Boolean =
        !email.isNullOrBlank() && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()

    /** At least 6 characters, the backend's own rule. */
    fun isPasswordValid(password: String?): Boolean = (password?.length ?: 0) >= MIN_PASSWORD_LENGTH

    companion object {
        private const val MIN_PASSWORD_LENGTH = 6
    }
}
