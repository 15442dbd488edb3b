/*
 * Share card view for a quote: the layout is inflated into the frame at construction, and with
 * shows only the quote text and a cover image, with no title or subtitle.
 */
package it.bradatix.buddyfit.navigation.sharing.card

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.navigation.sharing.ShareObject
import it.bradatix.buddyfit.utilities.extensions.setCroppedImageWithUrl

class QuoteCard(
    context: Context,
    attributeSet: AttributeSet? = null,
) : FrameLayout(context, attributeSet) {

    init {
        // The lookups in with depend on this inflation having attached the layout to this frame.
        LayoutInflater.from(context).inflate(R.layout.view_share_quote_card, this, true)
    }

    /**
     * Each call overwrites the previous quote and image.
     */
    fun with(shareObject: ShareObject.Quote) {
        findViewById<TextView>(R.id.quote).text = shareObject.quote
        findViewById<ImageView>(R.id.imageCover).setCroppedImageWithUrl(shareObject.imageUrl)
    }

}
