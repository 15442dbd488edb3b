/*
 * Builds a row of category cards from a layout inflated at construction. The caller then wires
 * every card to one callback through with, which reports which card was tapped as a MacroCategory
 * value. Each call to with also decides whether the mindfulness card is shown.
 */
package it.bradatix.buddyfit.home.newExplore.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import kotlinx.android.synthetic.main.home_item_new_explore_macrocategories.view.*

class MacroCategoriesView(context: Context, attributeSet: AttributeSet? = null) :
    FrameLayout(context, attributeSet) {

    // One value per card wired in with. The callback gets the value of the card that was tapped.
    enum class MacroCategory {
        Live,
        Workouts,
        Programs,
        Mindfulness,
        Running
    }

    // Inflating with attach set to true makes the layout a child of this frame, so the card views
    // that with uses exist before it is called.
    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.home_item_new_explore_macrocategories, this, true)
    }

    fun with(showMindfulness: Boolean, onCardClick: (category: MacroCategory) -> Unit) {
        liveMacrocategoriesCard.setSafeOnClickListener {
            onCardClick(
                MacroCategory.Live
            )
        }
        workoutsMacrocategoriesCard.setSafeOnClickListener {
            onCardClick(
                MacroCategory.Workouts
            )
        }
        programsMacrocategoriesCard.setSafeOnClickListener {
            onCardClick(
                MacroCategory.Programs
            )
        }
        // When false, the card is hidden and this call attaches no listener to it. A listener set
        // by an earlier call with true stays on the hidden card.
        if (showMindfulness) {
            mindfulnessMacrocategoriesCard.visibility = View.VISIBLE
            mindfulnessMacrocategoriesCard.setSafeOnClickListener {
                onCardClick(
                    MacroCategory.Mindfulness
                )
            }
        } else {
            mindfulnessMacrocategoriesCard.visibility = View.GONE
        }
        runningMacrocategoriesCard.setSafeOnClickListener {
            onCardClick(
                MacroCategory.Running
            )
        }
    }

}
