/*
 * Share card view for a guide, built like the other cards in this package: the layout is inflated
 * into the frame at construction, and with copies the guide's title, subtitle and cover image URL
 * into it.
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

class GuideCard(
    context: Context,
    attributeSet: AttributeSet? = null,
) : FrameLayout(context, attributeSet) {

    init {
        // Must run before with, because with looks up children of this inflated layout.
        LayoutInflater.from(context).inflate(R.layout.view_share_guide_card, this, true)
    }

    /**
     * Calling it again replaces the previous guide's values.
     */
    fun with(shareObject: ShareObject.Guide) {
        findViewById<TextView>(R.id.title).text = shareObject.title
        findViewById<TextView>(R.id.subtitle).text = shareObject.subtitle
        findViewById<ImageView>(R.id.imageCover).setCroppedImageWithUrl(shareObject.imageUrl)
    }

}
