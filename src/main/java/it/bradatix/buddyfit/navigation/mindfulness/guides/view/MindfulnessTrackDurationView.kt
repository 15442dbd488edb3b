/*
 * A row for one track length, which inflates its layout into itself when it is constructed. with
 * fills in the duration text and the trainer's name and picture, and sets the row's tap to the
 * given action.
 */
package it.bradatix.buddyfit.navigation.mindfulness.guides.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.Trainer
import it.bradatix.buddyfit.utilities.extensions.setCroppedImageWithUrl
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

/**
 * One length of a guide, with its trainer; tapping it plays that track.
 */
class MindfulnessTrackDurationView(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {

    init {
        // attachToRoot is true, so the layout becomes this FrameLayout's child and its ids are
        // found with findViewById on the view itself.
        LayoutInflater.from(context).inflate(R.layout.view_mindfulness_track_duration, this, true)
    }

    /**
     * Each call replaces the texts, the picture and the tap action, so calling it again rebinds
     * the row.
     */
    fun with(text: String?, trainer: Trainer?, click: () -> Unit) {
        findViewById<TextView>(R.id.trackDuration).text = text
        findViewById<TextView>(R.id.trackTrainer).text = trainer?.attributes?.displayName
        findViewById<ImageView>(R.id.trackTrainerImage).setCroppedImageWithUrl(trainer?.attributes?.profilePicture)
        findViewById<FrameLayout>(R.id.trackRow).setSafeOnClickListener { click() }
    }
}
