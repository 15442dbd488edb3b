/*
 * Renders a progress line and one inflated row per step into a container that each with call
 * clears first, so binding again rebuilds the list instead of appending to it. A step counts as
 * completed only when isCompleted is exactly true, and a null value counts as open. Row labels
 * come from stepLabel, which maps known stepType keys to string resources.
 */
package it.bradatix.buddyfit.home.forYou.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.newExplore.ForYouContent
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

/**
 * The first steps card: one row per step, a tick on the completed ones. Only an open step can be
 * tapped; it hands its stepType to onClick.
 */
class FirstStepsView(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context).inflate(R.layout.home_item_for_you_first_steps, this, true)
    }

    fun with(steps: List<ForYouContent.Step>, onClick: (String?) -> Unit) {
        val container = findViewById<LinearLayout>(R.id.firstStepsContainer)
        container.removeAllViews()
        // Example: three steps with isCompleted true, null and false pass 1 and 3 to the progress
        // string.
        findViewById<TextView>(R.id.firstStepsProgress).text =
            context.getString(R.string.for_you_first_steps_progress, steps.count { it.isCompleted == true }, steps.size)
        steps.forEach { step ->
            val row = LayoutInflater.from(context).inflate(R.layout.item_for_you_first_step, container, false) as TextView
            val completed = step.isCompleted == true
            val label = context.getString(stepLabel(step.stepType))
            row.text = if (completed) context.getString(R.string.for_you_first_step_done, label) else label
            row.setTextColor(ResourcesCompat.getColor(resources, if (completed) R.color.gray8b else R.color.lightWhite, null))
            // Completed rows get no listener. An open step's stepType may be null and is passed on
            // unchanged.
            if (!completed) row.setSafeOnClickListener { onClick(step.stepType) }
            container.addView(row)
        }
    }

    /**
     * An unknown or null step type falls back to the generic label instead of failing.
     */
    private fun stepLabel(stepType: String?) = when (stepType) {
        "did_first_class" -> R.string.for_you_first_step_first_class
        "try_mindfulness" -> R.string.for_you_first_step_mindfulness
        "choose_program" -> R.string.for_you_first_step_program
        "set_weekly_goal" -> R.string.for_you_first_step_weekly_goal
        "did_onboarding" -> R.string.for_you_first_step_onboarding
        else -> R.string.for_you_first_step_other
    }
}
