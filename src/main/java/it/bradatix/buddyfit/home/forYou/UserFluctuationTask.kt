package it.bradatix.buddyfit.home.forYou

import android.widget.TextView

import it.bradatix.buddyfit.R

import kotlin.random.Random

/**
 * Shows how many users are training now, first the count as received, then every few seconds a
 * value that drifts above it by up to a tenth (so small counts stay exact), to look live. It posts
 * itself again on the fragment's mainHandler until the handler is cleared or the view is gone.
 */
class UserFluctuationTask(
    private val currentUserCount: Int,
    private val fragment: ForYouFragment
) : Runnable {
    private var first = true

    override fun run() {
        val textView = fragment.view?.findViewById<TextView>(R.id.todayPersons) ?: return
        val shown = if (first) currentUserCount else currentUserCount + Random.nextInt(currentUserCount / 10 + 1)
        first = false
        textView.text = fragment.getString(R.string.for_you_today_persons, shown)
        fragment.mainHandler.postDelayed(this, FLUCTUATION_DELAY_MILLIS)
    }

    companion object {
        const val FLUCTUATION_DELAY_MILLIS = 5000L
    }
}
