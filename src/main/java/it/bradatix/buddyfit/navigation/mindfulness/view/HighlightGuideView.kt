/*
 * with() fills the featured box from a guide that may be null, and wires its three touch targets
 * to the fragment. The title and the image both call showGuide with the guide's id. The listen
 * button hands MindfulnessAccess.listenOrPaywall the fragment together with an action that calls
 * listenNowGuide with this guide. A null guide still gets all three listeners, each passing null
 * on to the fragment.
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
import it.bradatix.buddyfit.models.mindfulness.MindfulnessGuide
import it.bradatix.buddyfit.navigation.mindfulness.MindfulnessFragment
import it.bradatix.buddyfit.navigation.mindfulness.guides.manager.MindfulnessAccess
import it.bradatix.buddyfit.utilities.extensions.setCroppedImageWithUrl
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

/**
 * The featured guide on top of the mindfulness page: tapping the card opens the guide, "listen now"
 * plays it (subscribers only).
 */
class HighlightGuideView(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_mindfulness_highlight_guide, this, true)
    }

    fun with(guide: MindfulnessGuide?, fragment: MindfulnessFragment) {
        findViewById<ImageView>(R.id.highlightImage).setCroppedImageWithUrl(guide?.attributes?.pictureUrl)
        findViewById<TextView>(R.id.highlightTitle).text = guide?.attributes?.title
        // Null parts and an empty duration are dropped, so the separator appears only between two
        // parts. For example, a category "Sleep" with "10-15 min" gives "Sleep · 10-15 min", and
        // no duration gives "Sleep".
        findViewById<TextView>(R.id.highlightSubtitle).text =
            listOfNotNull(guide?.attributes?.translatedCategory, guide?.durationMinMaxString?.takeIf { it.isNotEmpty() })
                .joinToString(" · ")
        findViewById<TextView>(R.id.highlightTitle).setSafeOnClickListener {
            fragment.showGuide(guide?._id)
        }
        findViewById<ImageView>(R.id.highlightImage).setSafeOnClickListener {
            fragment.showGuide(guide?._id)
        }
        findViewById<MaterialButton>(R.id.listenNow).setSafeOnClickListener {
            MindfulnessAccess.listenOrPaywall(fragment) { fragment.listenNowGuide(guide) }
        }
    }
}
