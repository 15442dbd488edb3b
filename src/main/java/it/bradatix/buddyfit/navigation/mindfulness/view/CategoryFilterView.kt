/*
 * Inflates its layout once in init; after that, with() rebuilds the whole list of category cards
 * from the filters it is given. Every click goes back to the fragment's showCategory. A card
 * passes its own category key, and the "see all" button passes null. Because the card container is
 * emptied first, calling with() again replaces the cards instead of adding more.
 */
package it.bradatix.buddyfit.navigation.mindfulness.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.mindfulness.MindfulnessCategoryFilter
import it.bradatix.buddyfit.navigation.mindfulness.MindfulnessFragment
import it.bradatix.buddyfit.utilities.extensions.capitalizeWords
import it.bradatix.buddyfit.utilities.extensions.setCroppedImageWithUrl
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

/**
 * The categories of the mindfulness page: a card opens its category, "see all" every category.
 */
class CategoryFilterView(context: Context, attributeSet: AttributeSet? = null) : LinearLayout(context, attributeSet) {

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_mindfulness_category_filter, this, true)
    }

    /**
     * A null or empty filter list leaves the container with no cards, but the "see all" button is
     * still wired.
     */
    fun with(categoryFilters: List<MindfulnessCategoryFilter>?, fragment: MindfulnessFragment) {
        findViewById<MaterialButton>(R.id.seeAllCategories).setSafeOnClickListener {
            fragment.showCategory(null)
        }
        val container = findViewById<LinearLayout>(R.id.categoryCards)
        // Without this step, each data refresh would add a second set of cards below the first.
        container.removeAllViews()
        categoryFilters?.forEach { category ->
            val card = LayoutInflater.from(context).inflate(R.layout.item_mindfulness_filter_category, container, false)
            card.findViewById<ImageView>(R.id.image).setCroppedImageWithUrl(category.pictureUrl)
            // A null label sets null text, so the card shows no label.
            card.findViewById<TextView>(R.id.label).text = category.label?.capitalizeWords()
            card.findViewById<android.view.View>(R.id.card).setSafeOnClickListener {
                fragment.showCategory(category.key)
            }
            container.addView(card)
        }
    }
}
