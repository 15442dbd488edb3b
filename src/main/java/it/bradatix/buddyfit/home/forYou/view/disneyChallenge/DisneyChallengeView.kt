/*
 * Renders one of three cards for the Disney challenge home item, chosen from the joined and
 * completed flags of a ForYouContent.DisneyChallenge, and reports taps through a callback. The
 * layout is inflated once in init. After that, with() may be called repeatedly. Each call shows
 * the view again, hides the two unused cards, fills in that card's texts and replaces the click
 * listeners.
 */
package it.bradatix.buddyfit.home.forYou.view.disneyChallenge

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.google.android.material.button.MaterialButton
import com.squareup.picasso.Picasso
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.newExplore.ForYouContent
import it.bradatix.buddyfit.utilities.DateUtil
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import java.util.Date
import jp.wasabeef.picasso.transformations.BlurTransformation

class DisneyChallengeView constructor(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {
    init {
        val layoutInflater = LayoutInflater.from(context)
        // Inflating with attachToRoot set to true adds the layout's views as children of this
        // FrameLayout, which is why with() can look them up by id on itself.
        layoutInflater.inflate(R.layout.home_item_for_you_disney_challenge, this, true)
    }

    /**
     * Both the whole card and its button fire onClick with the same pair of flags: (false, false)
     * before joining, (true, false) while in progress, and (true, true) once completed. A null
     * disneyChallenge is rendered as not joined.
     */
    fun with(disneyChallenge: ForYouContent.DisneyChallenge?, onClick: (Boolean, Boolean) -> Unit) {
        // The view is made visible on every call, since an earlier state may have hidden it.
        visibility = VISIBLE
        val isJoined = disneyChallenge?.joined ?: false
        val isCompleted = disneyChallenge?.completed ?: false
        val expireDate = DateUtil.dateTimeUTCStringToDate(disneyChallenge?.expireDate)
        // The day count is computed once from the current time and the expiry date, and each card
        // shows it through the same countdown string.
        val missingDays = DateUtil.durationInDays(Date(), expireDate)
        // These are the fallbacks when the model or the field is null: 10 total classes and 0
        // completed.
        val totalClasses = disneyChallenge?.totalClasses ?: 10
        val completedClasses = disneyChallenge?.completedClasses ?: 0

        // Because !isJoined is tested first, a challenge with completed true but joined false
        // still shows the not-started card.
        if (!isJoined) {
            // Challenge visualized but not yet started
            findViewById<CardView>(R.id.challengeNotStarted).visibility = VISIBLE
            findViewById<CardView>(R.id.challengeStarted).visibility = GONE
            findViewById<CardView>(R.id.challengeCompleted).visibility = GONE

            Picasso.get().load(R.drawable.bg_disney).placeholder(R.color.primary).transform(listOf(BlurTransformation(context, 100, 1))).fit().centerCrop().into(
                findViewById<ImageView>(R.id.backgroundImage)
            )

            findViewById<TextView>(R.id.missingDaysNotStarted).text =
                this.resources.getString(R.string.challenge_disney_countdown, missingDays)

            this.setSafeOnClickListener {
                onClick(false, false)
            }
            val startButton: MaterialButton = findViewById(R.id.startChallenge)
            startButton.setSafeOnClickListener {
                onClick(false, false)
            }
        }
        else if (isJoined && !isCompleted) {
            // User has started the Challenge
            findViewById<CardView>(R.id.challengeNotStarted).visibility = GONE
            findViewById<CardView>(R.id.challengeStarted).visibility = VISIBLE
            findViewById<CardView>(R.id.challengeCompleted).visibility = GONE

            Picasso.get().load(R.drawable.bg_disney).placeholder(R.color.primary).transform(listOf(BlurTransformation(context, 100, 1))).fit().centerCrop().into(
                findViewById<ImageView>(R.id.backgroundStartedImage)
            )

            findViewById<TextView>(R.id.missingDaysInProgress).text =
                this.resources.getString(R.string.challenge_disney_countdown, missingDays)

            // The remaining workouts are totalClasses minus completedClasses, so a total of 10
            // with 3 done gives 7.
            findViewById<TextView>(R.id.missingWorkoutsText).text =
                this.resources.getString(R.string.challenge_disney_in_progress_subtitle, totalClasses - completedClasses)

            // The progress view receives only the completed count, not the total.
            findViewById<DisneyChallengeCompletedClassesView>(R.id.completedClassesInProgress).with(completedClasses)

            this.setSafeOnClickListener {
                onClick(true, false)
            }
            val showButton: MaterialButton = findViewById(R.id.showChallenge)
            showButton.setSafeOnClickListener {
                onClick(true, false)
            }
        }
        else if (isJoined && isCompleted) {
            // User has completed the Challenge
            findViewById<CardView>(R.id.challengeNotStarted).visibility = GONE
            findViewById<CardView>(R.id.challengeStarted).visibility = GONE
            findViewById<CardView>(R.id.challengeCompleted).visibility = VISIBLE

            // Unlike the other two cards, the completed card loads no blurred background image.
            findViewById<TextView>(R.id.missingDaysCompleted).text =
                this.resources.getString(R.string.challenge_disney_countdown, missingDays)

            // The completed subtitle takes the completed count first and then the total, for
            // example 10 and 10.
            findViewById<TextView>(R.id.completedWorkoutsText).text =
                this.resources.getString(R.string.challenge_disney_completed_subtitle, completedClasses, totalClasses)

            findViewById<DisneyChallengeCompletedClassesView>(R.id.completedClassesFinished).with(completedClasses)

            this.setSafeOnClickListener {
                onClick(true, true)
            }
            val shareButton: MaterialButton = findViewById(R.id.shareChallenge)
            shareButton.setSafeOnClickListener {
                onClick(true, true)
            }
        }
        else {
            visibility = GONE
        }
    }
}
