/*
 * Models a user account with profile and subscription attributes and an optional trainer link, and
 * derives values for Firebase analytics and feature gating. Whether a trainer relationship exists
 * decides the user type, the analytics source and the trainer tracking code. Premium and
 * mindfulness checks treat missing flags as false. The mindfulness views need both an es or it
 * country code and early access.
 */
package it.bradatix.buddyfit.models

import it.bradatix.buddyfit.models.base.ObjRel
import it.bradatix.buddyfit.utilities.DateUtil
import it.bradatix.buddyfit.utilities.HashUtil
import java.util.Date
import java.util.Locale

class User : ObjRel<User.UserAttr, User.Relation>() {

    class UserAttr {
        var email: String? = null
        var newEmail: String? = null
        var fullName: String? = null
        var lang: String? = null
        var gender: String? = null
        var dateOfBirth: String? = null
        var country: String? = null
        var profilePictureUrl: String? = null
        var weight: Double? = null
        var height: Double? = null
        var showUpdate: Boolean? = null
        var forceUpdate: Boolean? = null
        var livePremiumUntil: String? = null
        var isLiveActive: Boolean? = null
        var isMindfulnessActive: Boolean? = null
        var isSubscriptionHold: Boolean? = null
        var classesLang: List<String>? = null
        var isBuddyfitEmployee: Boolean? = null
        var mindfulnessEarlyAccess: Boolean? = null

        /**
         * Each read parses the stored UTC string again through DateUtil; nothing is cached.
         */
        val dateOfBirthDate: Date?
            get() = DateUtil.dateUTCStringToDate(dateOfBirth)
        val livePremiumUntilDate: Date?
            get() = DateUtil.dateUTCStringToDate(livePremiumUntil)

    }

    class Relation {
        var trainer: Trainer? = null
        var socialAccounts: List<SocialAccount>? = null
    }

    /**
     * Type code 2 marks a user linked to a trainer, and 1 marks any other user.
     */
    val userType: Int
        get() = if (relationships?.trainer != null) {
            2
        } else {
            1
        }

    // MARK: - Firebase
    val firebaseTrainer: String
        get() = relationships?.trainer?.trackingCode ?: "buddyfit"

    /**
     * This agrees with firebaseTrainer: it is "trainer" exactly when that property returns a
     * trainer's tracking code, and "buddyfit" otherwise.
     */
    val firebaseSource: String
        get() = if (relationships?.trainer != null) {
            "trainer"
        } else {
            "buddyfit"
        }

    /**
     * Analytics receive an MD5 hash of the email rather than the address itself. The result is
     * null when no email is set.
     */
    val firebaseUserId: String?
        get() =
            if (attributes?.email != null) {
                // The branch has already checked that the email is non-null, so the fallback only
                // satisfies the nullable type.
                val email = attributes?.email ?: ""
                HashUtil.md5(email)
            } else {
                null
            }

    val isPremiumActive: Boolean
        get() = attributes?.isLiveActive ?: false

    val isMindfulnessPremiumActive: Boolean
        get() = attributes?.isMindfulnessActive ?: false

    /**
     * The country is lowercased before the match, so "IT" and "it" both qualify. A null country
     * gives false.
     */
    private fun showMindfulnessTab(): Boolean =
        when (attributes?.country?.lowercase(Locale.getDefault())) {
            "es", "it" -> true
            else -> false
        }

    /**
     * Early access must be exactly true; null or false hides the views even for es or it.
     */
    fun showMindfulnessViews(): Boolean =
        showMindfulnessTab() && attributes?.mindfulnessEarlyAccess == true

    companion object {

        const val TYPE = "users"
    }
}
