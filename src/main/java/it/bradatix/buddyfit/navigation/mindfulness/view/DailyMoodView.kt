/*
 * Inflates the check-in box once when it is built. with() must then be called to give its button a
 * listener that opens the mood sheet through the fragment's showMeditationMoodBottomSheet. Until
 * with() runs, tapping the button does nothing.
 */
package it.bradatix.buddyfit.navigation.mindfulness.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.google.android.material.button.MaterialButton
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.navigation.mindfulness.MindfulnessFragment
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

/**
 * The daily mood check-in box: its button opens the mood sheet.
 */
class DailyMoodView(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_mindfulness_daily_mood, this, true)
    }

    fun with(fragment: MindfulnessFragment) {
        findViewById<MaterialButton>(R.id.dailyMoodButton).setSafeOnClickListener {
            fragment.showMeditationMoodBottomSheet()
        }
    }
}
