package it.bradatix.buddyfit.models.requests

import java.util.Date

/**
 * Sign-up data, filled one screen at a time. The social fields are set only for a Google sign-up.
 */
class RegisterRequest {
    var fullName: String? = null
    var email: String? = null
    var password: String? = null
    var confirmPassword: String? = null
    var gender: String? = null
    var dateOfBirth: Date? = null
    var lang: String? = null
    var socialAccountId: String? = null
    var socialAccountProvider: String? = null
}
