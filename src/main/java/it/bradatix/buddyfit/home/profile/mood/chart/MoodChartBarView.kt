/*
 * One bar of a mood chart, whose height is the mood value from MoodUtil, used as a fraction of the
 * container. A zero value hides the bar. Any other value sets a percent height on the
 * ConstraintLayout and installs a click listener. The listener toggles the bar's selected state
 * and reports the new state to the caller. deselectBar clears the selection without calling back.
 */
package it.bradatix.buddyfit.home.profile.mood.chart

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.home.profile.mood.MoodUtil
import it.bradatix.buddyfit.models.mindfulness.MindfulnessUserFeeling

class MoodChartBarView(context: Context, attributeSet: AttributeSet? = null) :
    FrameLayout(context, attributeSet) {
    init {
        LayoutInflater.from(context).inflate(R.layout.item_profile_mood_chart_bar, this, true)
    }

    fun setupBar(userFeeling: MindfulnessUserFeeling?, onBarTouched: (Boolean) -> Unit) {
        // constrainPercentHeight takes a fraction of the parent's height, so a value of 0.5 draws
        // the bar at half height.
        val barHeight = MoodUtil.getMoodValue(userFeeling?.mood)

        when (barHeight) {
            // A zero height hides the bar, and no click listener is set in this branch.
            0f -> {
                findViewById<View>(R.id.barView).visibility = View.GONE
            }
            else -> {
                findViewById<View>(R.id.barView).visibility = View.VISIBLE
                val set = ConstraintSet()
                // Cloning the current constraints keeps the layout's other rules, so applying the
                // set changes only barView's height.
                set.clone(findViewById<ConstraintLayout>(R.id.constraintLayout))
                set.constrainPercentHeight(R.id.barView, barHeight)
                set.applyTo(findViewById(R.id.constraintLayout))


                findViewById<ConstraintLayout>(R.id.constraintLayout).setOnClickListener {
                    // isSelected is read at click time, so a deselectBar call made from outside is
                    // seen on the next tap; the callback gets the new state before the view stores
                    // it.
                    if (findViewById<View>(R.id.barView).isSelected) {
                        onBarTouched.invoke(false)
                        findViewById<View>(R.id.barView).isSelected = false
                    } else {
                        onBarTouched.invoke(true)
                        findViewById<View>(R.id.barView).isSelected = true
                    }
                }
            }
        }
    }

    fun deselectBar() {
        findViewById<View>(R.id.barView).isSelected = false
    }
}
