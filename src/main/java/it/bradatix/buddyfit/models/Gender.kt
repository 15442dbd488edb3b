package it.bradatix.buddyfit.models

import android.content.Context
import it.bradatix.buddyfit.R

/**
 * Gender codes used by the API: "m", "f", and anything else (the empty string in the app) for the
 * third option.
 */
object Gender {

    /**
     * Label for a gender code. Without a context there is nothing to read, so the result is empty.
     */
    fun getString(gender: String?, context: Context?): String {
        context ?: return ""
        return when (gender) {
            "m" -> context.getString(R.string.gender_male)
            "f" -> context.getString(R.string.gender_female)
            else -> context.getString(R.string.gender_other)
        }
    }
}
