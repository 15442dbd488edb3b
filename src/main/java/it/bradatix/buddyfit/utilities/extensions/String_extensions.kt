package it.bradatix.buddyfit.utilities.extensions

import java.util.Locale

/**
 * Upper-cases the first letter of every space-separated word and leaves the rest as it is:
 * "upper body" becomes "Upper Body".
 */
fun String.capitalizeWords(): String {
    return split(" ").joinToString(" ") { word ->
        word.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
    }
}

/**
 * Each word starts upper-case and goes on lower-case: "FULL BODY workout" becomes
 * "Full Body Workout". Null gives an empty string.
 */
fun String?.camelCase(): String {
    return this?.lowercase(Locale.getDefault())?.capitalizeWords() ?: ""
}
