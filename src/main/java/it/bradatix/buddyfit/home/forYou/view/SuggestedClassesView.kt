/*
 * Converts ForYouContent items into explore workouts and hands them, together with a click
 * callback, to the suggestedClasses component in its inflated layout.
 */
package it.bradatix.buddyfit.home.forYou.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.newExplore.ForYouContent

import kotlinx.android.synthetic.main.home_item_for_you_suggested_classes.view.*

class SuggestedClassesView(context: Context, attributeSet: AttributeSet? = null): FrameLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context).inflate(R.layout.home_item_for_you_suggested_classes, this, true)
    }

    fun with(workouts: List<ForYouContent?>, onClick: (String?, Boolean) -> Unit) {
          // Null entries are dropped; the others keep their order.
          val mappedWorkouts = workouts.mapNotNull {
              it?.toExploreWorkout()
          }

        // The list and the callback are set through chained calls, and build is called last, after
        // both are in place.
        suggestedClasses.workouts(mappedWorkouts).onClickWorkout(onClick).build()
    }
}
