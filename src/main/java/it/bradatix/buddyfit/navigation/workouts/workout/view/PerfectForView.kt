/*
 * Inflates a layout with a title and a flexbox and, through with, shows one red tag per entry, or
 * hides the whole view when there are no entries. Tags are rebuilt on every bind that has data.
 */
package it.bradatix.buddyfit.navigation.workouts.workout.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.utilities.extensions.capitalizeWords
import it.bradatix.buddyfit.utilities.view.TagView

class PerfectForView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {
    init {
        val layoutInflater = LayoutInflater.from(context)
        layoutInflater.inflate(R.layout.view_workout_perfect_for, this, true)
    }

    fun with(perfectForList: List<String>?, title: String? = null) {
        // Null or empty input only hides the view; it does not remove the tags already in the
        // container.
        if (perfectForList.isNullOrEmpty()) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE

            // A null title leaves the title text already in the layout unchanged.
            title?.let {
                findViewById<TextView>(R.id.perfectForTitle).text = it
            }

            findViewById<FlexboxLayout>(R.id.perfectForContainer)?.removeAllViews()

            perfectForList.forEach {
                val equipmentView = TagView(context)
                // capitalizeWords may give null, which becomes an empty tag; every tag uses the
                // primaryRed color.
                equipmentView.with(it.capitalizeWords() ?: "", R.color.primaryRed)
                findViewById<FlexboxLayout>(R.id.perfectForContainer)?.addView(equipmentView)
            }
        }
    }
}
