/*
 * Inflates a fixed layout into this frame and, through with, sets its language label from a
 * language code, choosing a localized resource string behind an escaped prefix.
 */
package it.bradatix.buddyfit.navigation.workouts.workout.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import it.bradatix.buddyfit.R

class BuddyfitExperienceView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {
    init {
        val layoutInflater = LayoutInflater.from(context)
        layoutInflater.inflate(R.layout.view_workout_buddyfit_experience, this, true)
    }

    fun with(lang: String?) {
        var langString = ""

        // Only the codes it, es and en match; null or any other code keeps langString empty, so an
        // earlier label is cleared rather than kept.
        when(lang) {
            "it" -> langString = "\uD83C\uDDEE\uD83C\uDDF9 ${resources.getString(R.string.in_italian)}"
            "es" -> langString = "\uD83C\uDDEA\uD83C\uDDF8 ${resources.getString(R.string.in_spanish)}"
            "en" -> langString = "\uD83C\uDDEC\uD83C\uDDE7 ${resources.getString(R.string.in_english)}"
        }

        // The safe call skips the assignment if the layout has no view with this id.
        findViewById<TextView>(R.id.experienceLanguage)?.text = langString
    }
}
