/*
 * Share card view for a badge: it inflates its own layout when constructed, and with then fills
 * that layout's image and two text views from a ShareObject.Badge.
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

class BadgeCard(
    context: Context,
    attributeSet: AttributeSet? = null,
) : FrameLayout(context, attributeSet) {

    init {
        // Inflating with attachToRoot true makes the layout's views children of this FrameLayout,
        // so the findViewById calls in with can reach them.
        LayoutInflater.from(context).inflate(R.layout.view_share_badge_card, this, true)
    }

    /**
     * Each call overwrites whatever an earlier call wrote into the three views.
     */
    fun with(shareObject: ShareObject.Badge) {
        findViewById<ImageView>(R.id.badgeImage).setCroppedImageWithUrl(shareObject.imageUrl)
        findViewById<TextView>(R.id.badgeName).text = shareObject.title
        findViewById<TextView>(R.id.badgeDescription).text = shareObject.subtitle
    }

}
