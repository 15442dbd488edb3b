/*
 * Shows a row of up to ten completion markers for the challenge. The view inflates its own layout
 * into itself, and each call to with shows markers 1 to n. For example, with(3) shows completed1
 * to completed3 and hides the other seven.
 */
package it.bradatix.buddyfit.home.forYou.view.disneyChallenge

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView

import it.bradatix.buddyfit.R

class DisneyChallengeCompletedClassesView(context: Context, attributeSet: AttributeSet? = null) :
    FrameLayout(context, attributeSet) {
    init {
        LayoutInflater.from(context)
            .inflate(R.layout.view_completed_classes_disney_challenge, this, true)
    }

    /**
     * All ten markers are hidden first, so a lower count after a higher one leaves no stale
     * markers.
     */
    fun with(completedClasses: Int) {
        findViewById<ImageView>(R.id.completed1).visibility = GONE
        findViewById<ImageView>(R.id.completed2).visibility = GONE
        findViewById<ImageView>(R.id.completed3).visibility = GONE
        findViewById<ImageView>(R.id.completed4).visibility = GONE
        findViewById<ImageView>(R.id.completed5).visibility = GONE
        findViewById<ImageView>(R.id.completed6).visibility = GONE
        findViewById<ImageView>(R.id.completed7).visibility = GONE
        findViewById<ImageView>(R.id.completed8).visibility = GONE
        findViewById<ImageView>(R.id.completed9).visibility = GONE
        findViewById<ImageView>(R.id.completed10).visibility = GONE
        // Zero or a negative count leaves every marker hidden, and the 1..n loop below never runs.
        if (completedClasses <= 0)
            return
        // Indices above 10 match no branch, so a count of 12 shows all ten markers and nothing
        // more.
        for (index in 1..completedClasses) {
            when (index) {
                1 -> findViewById<ImageView>(R.id.completed1).visibility = VISIBLE
                2 -> findViewById<ImageView>(R.id.completed2).visibility = VISIBLE
                3 -> findViewById<ImageView>(R.id.completed3).visibility = VISIBLE
                4 -> findViewById<ImageView>(R.id.completed4).visibility = VISIBLE
                5 -> findViewById<ImageView>(R.id.completed5).visibility = VISIBLE
                6 -> findViewById<ImageView>(R.id.completed6).visibility = VISIBLE
                7 -> findViewById<ImageView>(R.id.completed7).visibility = VISIBLE
                8 -> findViewById<ImageView>(R.id.completed8).visibility = VISIBLE
                9 -> findViewById<ImageView>(R.id.completed9).visibility = VISIBLE
                10 -> findViewById<ImageView>(R.id.completed10).visibility = VISIBLE
            }
        }
    }
}
