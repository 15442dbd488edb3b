/*
 * A small chip that shows either a category title or, when category is null, a red circle with a
 * "+number" count. Both setters redraw right away, so the view shows whichever of the two was set
 * last together with the other's current value.
 */
package it.bradatix.buddyfit.navigation.workouts.calendar.filter.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import it.bradatix.buddyfit.R

class FilterCategoryItemView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    var category: String? = null
        set(value) {
            field = value
            updateCategory()
        }
    var number: Int? = null
        set(value) {
            field = value
            updateCategory()
        }

    /**
     * With a null category and number 3, categoryText shows "+3" and categoryTitle is hidden; with
     * a category, only categoryTitle is shown, holding that text.
     */
    private fun updateCategory() {
        if (category == null) {
            findViewById<ImageView>(R.id.categoryImage)?.setImageResource(R.drawable.circle_primary_red)
            findViewById<TextView>(R.id.categoryText)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.categoryImage)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.categoryTitle)?.visibility = View.GONE
            findViewById<TextView>(R.id.categoryText).text = "+$number"
        } else {
            findViewById<ImageView>(R.id.categoryImage)?.setImageResource(R.drawable.circle_primary_red)
            findViewById<TextView>(R.id.categoryText)?.visibility = View.GONE
            findViewById<ImageView>(R.id.categoryImage)?.visibility = View.GONE
            findViewById<TextView>(R.id.categoryTitle)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.categoryTitle)?.text = category
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.item_filter_category_item, this, true)

        // Needed for the first draw, because the null defaults come from field initializers, which
        // skip the setters.
        updateCategory()
    }
}
