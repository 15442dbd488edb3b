/*
 * with() shows a quote with its image and binds two buttons to the fragment: reload asks the
 * fragment for another quote, and share passes the quote and image URL along. The share listener
 * captures the values from this call. So after a reload, with() has to run again for sharing to
 * use the new quote.
 */
package it.bradatix.buddyfit.navigation.mindfulness.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.navigation.mindfulness.MindfulnessFragment
import it.bradatix.buddyfit.utilities.extensions.setCroppedImageWithUrl
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

/**
 * The motivational quote: "another one" asks for a new quote, "share" opens the share screen.
 */
class MotivationalBoxView(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_mindfulness_motivational_box, this, true)
    }

    fun with(quote: String?, imageUrl: String?, fragment: MindfulnessFragment) {
        findViewById<ImageView>(R.id.quoteImage).setCroppedImageWithUrl(imageUrl)
        findViewById<TextView>(R.id.quoteText).text = quote
        findViewById<MaterialButton>(R.id.reloadQuote).setSafeOnClickListener {
            fragment.reloadMotivationalQuote()
        }
        findViewById<MaterialButton>(R.id.shareQuote).setSafeOnClickListener {
            // This sends the quote and URL captured by this call of with(), not whatever the views
            // show later.
            fragment.shareQuoteOnInstagramStories(quote, imageUrl)
        }
    }
}
