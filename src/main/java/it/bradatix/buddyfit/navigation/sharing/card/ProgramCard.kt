/*
 * Share card view for a program: construction inflates the program card layout into this frame,
 * and with then writes the program's title, subtitle and cover image URL into the matching
 * children.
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

class ProgramCard(
    context: Context,
    attributeSet: AttributeSet? = null,
) : FrameLayout(context, attributeSet) {

    init {
        // Attaching to this frame lets the lookups in with find the inflated children by ID.
        LayoutInflater.from(context).inflate(R.layout.view_share_program_card, this, true)
    }

    /**
     * Each call overwrites the values from any earlier program.
     */
    fun with(shareObject: ShareObject.Program) {
        findViewById<TextView>(R.id.title).text = shareObject.title
        findViewById<TextView>(R.id.subtitle).text = shareObject.subtitle
        findViewById<ImageView>(R.id.imageCover).setCroppedImageWithUrl(shareObject.imageUrl)
    }

}
