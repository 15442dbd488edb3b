package it.bradatix.buddyfit.models.requests

import java.security.SecureRandom

/**
 * Email and password login. The social fields stay null for a plain email login.
 */
data class LoginRequest(
    val email: String?,
    val password: String?,
    val socialAccountId: String?,
    val socialAccountProvider: String?
) {
    companion object {
        private const val PASSWORD_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"

        /**
         * Random letters and digits, used as the password of accounts created through a social
         * login, where the user never types one.
         */
        fun generatePassword(length: Int): String {
            val random = SecureRandom()
            return (1..length)
                .map { PASSWORD_CHARS[random.nextInt(PASSWORD_CHARS.length)] }
                .joinToString("")
        }
    }
}
