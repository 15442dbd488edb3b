/*
 * A card listing followed programs: with rebuilds the rows from scratch on each call, fills each
 * row's name and progress, and routes taps to one callback whose Boolean tells a program tap from
 * the empty-card tap.
 */
package it.bradatix.buddyfit.home.forYou.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.newExplore.ExploreContent
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

/**
 * The programs the user follows, each with its progress; tapping one hands its id and true to
 * onClick. With none, an empty card invites to choose one and hands (null, false).
 */
class EnrolledProgramsView(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context).inflate(R.layout.home_item_for_you_enrolled_programs, this, true)
    }

    fun with(programs: List<ExploreContent.Program>, onClick: (String?, Boolean) -> Unit) {
        val container = findViewById<LinearLayout>(R.id.enrolledProgramsContainer)
        // Cleared first so calling with again replaces the rows instead of adding to them.
        container.removeAllViews()
        findViewById<TextView>(R.id.noPrograms).apply {
            visibility = if (programs.isEmpty()) View.VISIBLE else View.GONE
            // The listener is set either way but can only be reached while the empty text is
            // visible.
            setSafeOnClickListener { onClick(null, false) }
        }
        programs.forEach { program ->
            val row = LayoutInflater.from(context).inflate(R.layout.item_for_you_enrolled_program, container, false)
            row.findViewById<TextView>(R.id.enrolledProgramName).text = program.name
            // Missing counts show as 0, e.g. null completed and 12 total give 0 and 12.
            row.findViewById<TextView>(R.id.enrolledProgramProgress).text = context.getString(
                R.string.for_you_program_progress,
                program.completedClasses ?: 0,
                program.totalClasses ?: 0
            )
            row.setSafeOnClickListener { onClick(program.id, true) }
            container.addView(row)
        }
    }
}
