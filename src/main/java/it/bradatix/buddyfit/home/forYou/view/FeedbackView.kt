/*
 * Inflates the feedback card layout into itself, then on each with call picks the title string and
 * the button's visibility from feedbackSent.
 */
package it.bradatix.buddyfit.home.forYou.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.google.android.material.button.MaterialButton

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

/**
 * The app feedback card: a button that opens the feedback sheet, or a thank-you once feedback was
 * sent.
 */
class FeedbackView(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {

    init {
        // Passing attachToRoot true makes the layout's views children of this FrameLayout, so
        // findViewById on this view reaches them.
        LayoutInflater.from(context).inflate(R.layout.home_item_for_you_feedback, this, true)
    }

    fun with(feedbackSent: Boolean, onClick: () -> Unit) {
        findViewById<TextView>(R.id.feedbackTitle).text =
            context.getString(if (feedbackSent) R.string.for_you_feedback_sent else R.string.for_you_feedback_title)
        findViewById<MaterialButton>(R.id.feedbackButton).apply {
            // GONE, unlike INVISIBLE, also frees the button's space in the layout.
            visibility = if (feedbackSent) View.GONE else View.VISIBLE
            // The listener is attached even when the button is hidden, but a GONE view receives no
            // taps.
            setSafeOnClickListener { onClick() }
        }
    }
}
