/*
 * Builds all of its content in code, with no inflated container. with() removes the old rows,
 * drops null guides and groups the rest into pairs. Each pair becomes one horizontal row of
 * equally weighted cards, showing the image, title and duration range. A tap on a card sends the
 * guide's id to the interface's showGuide.
 */
package it.bradatix.buddyfit.navigation.mindfulness.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.mindfulness.MindfulnessGuide
import it.bradatix.buddyfit.navigation.mindfulness.interfaces.MindfulnessInterface
import it.bradatix.buddyfit.utilities.extensions.setCroppedImageWithUrl
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

/**
 * Guides two to a row; a card opens its guide. Each call replaces the guides shown.
 */
class GuidesGridView(context: Context, attributeSet: AttributeSet? = null) : LinearLayout(context, attributeSet) {

    init {
        orientation = VERTICAL
    }

    /**
     * Example: five entries, one of them null, leave four guides and give two full rows; three
     * guides give a row of two and then a row of one.
     */
    fun with(guides: List<MindfulnessGuide?>, mindfulnessInterface: MindfulnessInterface) {
        removeAllViews()
        guides.filterNotNull().chunked(2).forEach { pair ->
            val row = LinearLayout(context).apply { orientation = HORIZONTAL }
            pair.forEach { guide ->
                val card = LayoutInflater.from(context).inflate(R.layout.item_mindfulness_guide_card, row, false)
                card.findViewById<ImageView>(R.id.image).setCroppedImageWithUrl(guide.attributes?.pictureUrl)
                card.findViewById<TextView>(R.id.title).text = guide.attributes?.title
                card.findViewById<TextView>(R.id.time).text = guide.durationMinMaxString
                card.setSafeOnClickListener { mindfulnessInterface.showGuide(guide._id) }
                // Width 0 with weight 1 splits the row's width equally among the weighted
                // children.
                row.addView(card, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            }
            // An empty view with the same weight fills the second slot, so a lone last card keeps
            // half the width instead of stretching across the row.
            if (pair.size == 1) row.addView(View(context), LayoutParams(0, 0, 1f))
            addView(row)
        }
    }
}
