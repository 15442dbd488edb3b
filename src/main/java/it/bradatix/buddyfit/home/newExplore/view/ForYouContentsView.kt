/*
 * Shows a personalised workout list whose title is formatted with the username. with() configures
 * and builds the list in one builder chain, and taps pass the class id and download flag to the
 * caller unchanged.
 */
package it.bradatix.buddyfit.home.newExplore.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.newExplore.ExploreContent
import kotlinx.android.synthetic.main.home_item_new_explore_for_you.view.*

class ForYouContentsView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null
) : FrameLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.home_item_new_explore_for_you, this, true)
    }

    fun with(
        forYouClasses: List<ExploreContent.Workout>?,
        username: String?,
        onClickWorkout: (subClassId: String, downloadFile: Boolean) -> Unit
    ) {
        // The username fills the placeholder of the title string resource, while the subtitle is a
        // fixed string.
        forYouList.title(context.getString(R.string.new_explore_for_you_title, username))
            .subtitle(context.getString(R.string.new_explore_for_you_subtitle))
            .workouts(forYouClasses)
            .onClickWorkout(onClickWorkout)
            .build()
    }
}
