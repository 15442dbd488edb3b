package it.bradatix.buddyfit.utilities.extensions

import android.widget.TextView
import androidx.core.text.HtmlCompat

/**
 * Shows the text with its HTML markup (<b>, <font color>, <a>, ...) rendered; null shows nothing.
 */
fun TextView.setHtmlText(html: String?) {
    text = HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
}

/**
 * Like setHtmlText, but plain line breaks in the text are kept as line breaks.
 */
fun TextView.setTextHtml(html: String?) {
    text = HtmlCompat.fromHtml(html?.replace("\n", "<br>") ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
}
