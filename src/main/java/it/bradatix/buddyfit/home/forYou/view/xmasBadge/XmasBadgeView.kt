/*
 * Renders the xmas badge challenge card. with() makes the view visible and reads the completion
 * flag and expiry date from the challenge. It then shows either the in-progress card or the
 * completed card and hides the other. The days left run from now to the parsed expiry date and are
 * formatted into the countdown string. Each branch fills its own class marks and wires one button
 * to onClick, passing the completion flag so the caller knows which action was tapped.
 */
package it.bradatix.buddyfit.home.forYou.view.xmasBadge

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.google.android.material.button.MaterialButton
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.newExplore.ForYouContent
import it.bradatix.buddyfit.utilities.DateUtil
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import java.util.Date

class XmasBadgeView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.home_item_for_you_xmas_badge, this, true)
    }

    fun with(
        xmasBadgeChallenge: ForYouContent.Challenge?,
        onClick: (isChallengeCompleted: Boolean) -> Unit
    ) {

        visibility = View.VISIBLE
        // A null challenge or a null flag counts as not completed, so the in-progress card is
        // shown.
        val challengeCompleted = xmasBadgeChallenge?.completed ?: false
        val endDate = DateUtil.dateTimeUTCStringToDate(xmasBadgeChallenge?.expireDate)
        // Computed once and written as countdown text in both branches.
        val daysLeft = DateUtil.durationInDays(Date(), endDate)

        if (challengeCompleted.not()) {
            this.findViewById<CardView>(R.id.xmasChallengeToComplete).visibility = View.VISIBLE
            this.findViewById<CardView>(R.id.xmasChallengeCompleted).visibility = View.GONE
            this.findViewById<TextView>(R.id.missingDaysInProgress).text = this.resources.getString(R.string.challenge_disney_countdown,daysLeft)
            // A missing class count shows no marks on the in-progress card.
            this.findViewById<XmasBadgeCompletedClassesView>(R.id.completedClassesInProgress).with(xmasBadgeChallenge?.completedClasses ?: 0)

            this.findViewById<MaterialButton>(R.id.showBadgeInfo).setSafeOnClickListener {
                // false tells the caller the info button of the unfinished challenge was tapped.
                onClick(false)
            }
        } else {
            this.findViewById<CardView>(R.id.xmasChallengeToComplete).visibility = View.GONE
            this.findViewById<CardView>(R.id.xmasChallengeCompleted).visibility = View.VISIBLE
            this.findViewById<TextView>(R.id.missingDaysInProgress).text = this.resources.getString(R.string.challenge_disney_countdown,daysLeft)
            // A missing class count defaults to 5 here, so a completed challenge without a count
            // shows all five marks.
            this.findViewById<XmasBadgeCompletedClassesView>(R.id.completedClassesFinished).with(xmasBadgeChallenge?.completedClasses?:5)
            this.findViewById<MaterialButton>(R.id.shareBadge).setSafeOnClickListener {
                onClick(true)
            }
        }
    }
}
