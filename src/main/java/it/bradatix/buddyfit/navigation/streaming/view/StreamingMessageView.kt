/*
 * Shows one streaming chat message as a row: avatar or level badge, sender, text and an optional
 * relative time label. Assigning streamingMessage re-runs updateMessage. It chooses one of four
 * image layouts from the profile picture URL and the user level, then fills the texts. When
 * hasDate is true, it starts a main-thread timer that rewrites the time label. The timer keeps
 * rescheduling itself for as long as the message supplies a next update delay.
 */
package it.bradatix.buddyfit.navigation.streaming.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.squareup.picasso.Picasso

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.StreamingMessage
import it.bradatix.buddyfit.utilities.extensions.setHtmlText

import jp.wasabeef.picasso.transformations.CropCircleTransformation

/**
 * Needs an AttributeSet, so it is meant to be inflated from XML rather than built in code.
 */
class StreamingMessageView(context: Context, attrs: AttributeSet): ConstraintLayout(context, attrs) {

    /**
     * Every assignment, including null, rebinds the whole row; with null every field reads as
     * missing, so the favicon-only layout is shown.
     */
    var streamingMessage: StreamingMessage? = null
        set(value) {
            field = value
            updateMessage()
        }
    private var timerRunnable: Runnable? = null
    /**
     * Bound to the main looper so the runnable can touch views directly.
     */
    private val timerHandler = Handler(Looper.getMainLooper())
    /**
     * Read only inside updateMessage, so it must be set before streamingMessage to affect the
     * current binding.
     */
    var hasDate: Boolean = true

    init {
        LayoutInflater.from(context).inflate(R.layout.item_streaming_message, this, true)
    }

    /**
     * Branch choice: non-blank URL with level above 0 shows the photo plus tag; URL only shows the
     * photo alone; level above 0 only shows the gray circle, favicon and level number; otherwise
     * only the favicon. A level of 0 or below counts as absent.
     */
    private fun updateMessage() {

        val userProfileLevel = streamingMessage?.meta?.userProfileLevel
        val profilePictureUrl = streamingMessage?.meta?.profilePictureUrl

        // Level 3 with a URL takes this branch, so messageLevelTag shows "3" and messageLevel
        // stays hidden.
        if (!profilePictureUrl.isNullOrBlank() && userProfileLevel != null && userProfileLevel > 0) {

            // Image and tag
            findViewById<ImageView>(R.id.messageImage)?.visibility = View.GONE
            findViewById<ImageView>(R.id.messageImageTag)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.messageLevelTag)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.messageLevel)?.visibility = View.GONE


            findViewById<TextView>(R.id.messageLevelTag)?.text = userProfileLevel.toString()

            // The isNullOrBlank check above already proved the URL non-null, so it is passed
            // straight to Picasso.
            profilePictureUrl.let {
                Picasso.get().load(it)
                    .fit()
                    .centerCrop()
                    .transform(CropCircleTransformation())
                    .into(findViewById<ImageView>(R.id.messageImageBackground))
            }

            Picasso.get().load(R.drawable.streaming_message_tag_1)
                .fit()
                .centerCrop()
                .transform(CropCircleTransformation())
                .into(findViewById<ImageView>(R.id.messageImageTag))
        } else if (!profilePictureUrl.isNullOrBlank()) {

            // Image as background only
            findViewById<ImageView>(R.id.messageImage)?.visibility = View.GONE
            findViewById<ImageView>(R.id.messageImageTag)?.visibility = View.GONE
            findViewById<TextView>(R.id.messageLevelTag)?.visibility = View.GONE
            findViewById<TextView>(R.id.messageLevel)?.visibility = View.GONE

            profilePictureUrl.let {
                Picasso.get().load(it)
                    .fit()
                    .centerCrop()
                    .transform(CropCircleTransformation())
                    .into(findViewById<ImageView>(R.id.messageImageBackground))
            }
        } else if (userProfileLevel != null && userProfileLevel > 0) {

            // Level only
            findViewById<ImageView>(R.id.messageImage)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.messageImageTag)?.visibility = View.GONE
            findViewById<TextView>(R.id.messageLevelTag)?.visibility = View.GONE
            findViewById<TextView>(R.id.messageLevel)?.visibility = View.VISIBLE

            findViewById<TextView>(R.id.messageLevel)?.text = userProfileLevel.toString()

            // The gray circle fills the background behind the favicon in messageImage, with the
            // level number drawn alongside.
            Picasso.get().load(R.drawable.circle_gray2a)
                .fit()
                .centerCrop()
                .transform(CropCircleTransformation())
                .into(findViewById<ImageView>(R.id.messageImageBackground))

            Picasso.get().load(R.drawable.streaming_message_favicon_1)
                .fit()
                .centerCrop()
                .transform(CropCircleTransformation())
                .into(findViewById<ImageView>(R.id.messageImage))
        } else {

            // Favicon only
            findViewById<ImageView>(R.id.messageImage)?.visibility = View.GONE
            findViewById<ImageView>(R.id.messageImageTag)?.visibility = View.GONE
            findViewById<TextView>(R.id.messageLevelTag)?.visibility = View.GONE
            findViewById<TextView>(R.id.messageLevel)?.visibility = View.GONE

            // The favicon fills the background view, because messageImage is hidden in this
            // branch.
            Picasso.get().load(R.drawable.streaming_message_favicon_0)
                .fit()
                .centerCrop()
                .transform(CropCircleTransformation())
                .into(findViewById<ImageView>(R.id.messageImageBackground))
        }

        findViewById<TextView>(R.id.messageSender)?.text = streamingMessage?.meta?.userDisplayName
        findViewById<TextView>(R.id.messageText)?.text = streamingMessage?.message

        // The timer starts only when the date is shown; a later rebind with hasDate false hides
        // the label without calling startTimer.
        if (hasDate) {
            findViewById<TextView>(R.id.messageDate)?.visibility = View.VISIBLE
            startTimer()
        } else {
            findViewById<TextView>(R.id.messageDate)?.visibility = View.GONE
        }
    }

    private fun startTimer() {
        // Clears any runnable from an earlier binding, so a reused view has only one update loop
        // running.
        timerHandler.removeCallbacksAndMessages(null)
        timerRunnable = object: Runnable {
            override fun run() {
                findViewById<TextView>(R.id.messageDate)?.apply {
                    // Under a minute shows the seconds string; 60001 to 360000 ms shows whole
                    // minutes, e.g. 150000 / 60000 = 2; anything else, including null or negative,
                    // falls back to formattedTime.
                    var timerText = when (streamingMessage?.passedMillis) {
                        in 0L..60000L -> context?.getString(R.string.item_streaming_message_list_timer_seconds)
                        in 60001L..360000L -> context?.getString(R.string.item_streaming_message_list_timer_minutes, streamingMessage?.passedMillis?.let { it/60000 }?.toString())
                        else -> streamingMessage?.formattedTime
                    }

                    setHtmlText(timerText)
                }
                // A null delay ends the loop after this run; otherwise the same runnable is posted
                // again for the next refresh.
                streamingMessage?.nextTimerUpdate?.let { timerHandler.postDelayed(this, it) }
            }
        }
        // A zero delay fills the label on the next main-loop pass instead of waiting for the first
        // interval.
        timerHandler.postDelayed(timerRunnable!!, 0)
    }
}
