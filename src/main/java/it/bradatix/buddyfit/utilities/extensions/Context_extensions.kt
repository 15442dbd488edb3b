package it.bradatix.buddyfit.utilities.extensions

import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.os.ConfigurationCompat
import java.util.Locale

fun Context.hideKeyboard(view: View?) {
    val windowToken = view?.windowToken ?: return
    (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
        ?.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Focuses the view and opens the keyboard on it.
 */
fun Context.showKeyboard(view: View?) {
    view ?: return
    view.requestFocus()
    (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
        ?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

fun Context.showToast(message: String?) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/**
 * The locale the app's resources are showing (the one chosen in settings, else the device's).
 */
val Context.currentLocale: Locale
    get() = ConfigurationCompat.getLocales(resources.configuration)[0] ?: Locale.getDefault()

@JvmName("getCurrentLocaleValue")
fun Context.getCurrentLocale(): Locale = currentLocale

/**
 * Two-letter language code of currentLocale, e.g. "it", "es", "pt", "en".
 */
val Context.localeLang: String
    get() = currentLocale.language

@JvmName("getLocaleLangValue")
fun Context.getLocaleLang(): String = localeLang

val Context.currentLanguage: String
    get() = currentLocale.language

/**
 * The language as the backend names it (language_COUNTRY); anything else than Italian, Spanish
 * and Portuguese is sent as British English.
 */
fun Context.getApiLanguage(): String {
    return when (localeLang) {
        "it" -> "it_IT"
        "es" -> "es_ES"
        "pt" -> "pt_BR"
        else -> "en_GB"
    }
}

/**
 * Makes the app's resources use the given locale from now on; screens already shown keep their
 * texts until they are recreated.
 */
fun Context.setLocale(locale: Locale) {
    Locale.setDefault(locale)
    val configuration = Configuration(resources.configuration)
    configuration.setLocale(locale)
    @Suppress("DEPRECATION")
    resources.updateConfiguration(configuration, resources.displayMetrics)
}
