package it.bradatix.buddyfit.models.requests

import java.util.Date

/**
 * Profile changes. Only the fields that are set are changed.
 */
class UpdateProfileRequest {
    var fullName: String? = null
    var email: String? = null
    var gender: String? = null
    var dateOfBirth: Date? = null
    var classesLang: List<String>? = null
}
