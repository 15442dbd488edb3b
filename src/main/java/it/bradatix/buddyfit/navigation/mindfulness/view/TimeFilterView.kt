/*
 * with() empties the chip group and adds one chip per minute value. Each chip is labelled by
 * formatting the meditation_minutes string with its number, and its click calls the fragment's
 * showGuidesByTime with that same value. A null list leaves the group empty.
 */
package it.bradatix.buddyfit.navigation.mindfulness.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.navigation.mindfulness.MindfulnessFragment
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

/**
 * "How much time do you have?": one chip per duration (minutes); a chip shows the guides that fit.
 */
class TimeFilterView(context: Context, attributeSet: AttributeSet? = null) : LinearLayout(context, attributeSet) {

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_mindfulness_time_filter, this, true)
    }

    fun with(timeFilters: List<Int>?, fragment: MindfulnessFragment) {
        val chips = findViewById<ChipGroup>(R.id.timeChips)
        // Clearing first stops repeated calls from stacking duplicate chips.
        chips.removeAllViews()
        timeFilters?.forEach { minutes ->
            chips.addView(Chip(context).apply {
                // For example, 10 fills the string resource's placeholder with 10.
                text = context.getString(R.string.meditation_minutes, minutes)
                setSafeOnClickListener { fragment.showGuidesByTime(minutes) }
            })
        }
    }
}
