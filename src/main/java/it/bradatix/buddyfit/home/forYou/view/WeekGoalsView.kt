/*
 * Shows the weekly workout goal as a card with a circular progress ring. with() tallies completed
 * and scheduled days from the planner status, then picks one of two states: a prompt to plan when
 * planning is not done or nothing is scheduled, or a progress view with the completion percentage.
 * Both branches set the same views in opposite ways, so rebinding switches cleanly between states.
 * The card's click goes to onClick in the first state and to onClickShare in the second.
 */
package it.bradatix.buddyfit.home.forYou.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible

import com.google.android.material.progressindicator.CircularProgressIndicator

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.newExplore.ForYouContent
import it.bradatix.buddyfit.navigation.sharing.ShareObject
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

class WeekGoalsView(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context).inflate(R.layout.home_item_for_you_week_goal, this, true)
    }

    fun with(
        plannerWeekStatus: List<ForYouContent.PlannerDayStatus?>?,
        planningDone: Boolean,
        onClick: () -> Unit,
        onClickShare: (ShareObject.Goal) -> Unit
    ) {
        // Days are counted independently: a day adds to completed if its workout is done and to
        // scheduled if it is scheduled; null days add to neither.
        var completed = 0
        var scheduled = 0
        plannerWeekStatus?.forEach { day ->
            if (day?.workoutDone == true) completed += 1
            if (day?.workoutScheduled == true) scheduled += 1
        }
        // Checking scheduled == 0 here also keeps the division in the else branch from ever
        // dividing by zero.
        if (!planningDone || scheduled == 0) {
            findViewById<TextView>(R.id.weekGoalTitle).text = context.getString(R.string.for_you_week_goal_title_to_do)
            findViewById<TextView>(R.id.weekGoalDescription).text = context.getString(R.string.for_you_week_goal_subtitle_to_do)
            findViewById<TextView>(R.id.weekGoalDescription).isAllCaps = false
            findViewById<ImageView>(R.id.weekGoalAlert).visibility = View.VISIBLE
            // In this state the ring is drawn full in a light color, whatever the counts.
            findViewById<CircularProgressIndicator>(R.id.weekGoalProgress).progress = 100
            findViewById<CircularProgressIndicator>(R.id.weekGoalProgress).setIndicatorColor(ResourcesCompat.getColor(resources, R.color.lightWhite, null))
            findViewById<ImageView>(R.id.weekGoalIcon).setImageResource(R.drawable.ic_thunder)
            findViewById<ImageView>(R.id.arrow).isVisible = true
            findViewById<TextView>(R.id.weekGoalStepsCompleted).isGone = true
            findViewById<CardView>(R.id.card).setSafeOnClickListener {
                onClick()
            }
        } else {
            // Integer percentage, truncated: 2 of 4 gives 50, and 1 of 3 gives 33.
            val progress = (completed * 100) / scheduled
            findViewById<ImageView>(R.id.weekGoalAlert).isGone = true
            findViewById<CircularProgressIndicator>(R.id.weekGoalProgress).progress = progress
            findViewById<CircularProgressIndicator>(R.id.weekGoalProgress).setIndicatorColor(ResourcesCompat.getColor(resources, R.color.primaryRed, null))
            findViewById<ImageView>(R.id.weekGoalIcon).setImageResource(R.drawable.ic_check)
            findViewById<TextView>(R.id.weekGoalTitle).text = context.getString(R.string.for_you_week_goal_title)
            findViewById<TextView>(R.id.weekGoalDescription).text = context.getString(R.string.for_you_week_goal_subtitle, progress)
            findViewById<TextView>(R.id.weekGoalDescription).isAllCaps = true
            findViewById<TextView>(R.id.weekGoalStepsCompleted).text = context.getString(R.string.for_you_week_goal_progress, completed, scheduled)
            findViewById<TextView>(R.id.weekGoalStepsCompleted).isVisible = true
            findViewById<ImageView>(R.id.arrow).isGone = true
            findViewById<CardView>(R.id.card).setSafeOnClickListener {
                // Captures the counts from this bind, so the shared goal carries the same numbers
                // as the text above.
                onClickShare(ShareObject.Goal(scheduled, completed))
            }
        }

    }
}
