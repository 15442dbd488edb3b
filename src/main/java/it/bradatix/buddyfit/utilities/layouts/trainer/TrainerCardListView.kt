/*
 * Rebuilds a vertical list of trainer rows on each call to with, removing the previous rows first
 * so repeated calls never stack. Each row is a horizontal line: a fixed square picture, a name
 * that takes the remaining width, and a button that reports the trainer's id to the given
 * listener.
 */
package it.bradatix.buddyfit.utilities.layouts.trainer

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.button.MaterialButton
import com.squareup.picasso.Picasso

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.newModels.BuddyfitTrainer
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.extensions.toPx

import jp.wasabeef.picasso.transformations.CropCircleTransformation

/**
 * The trainers of a class, one card each: picture, name and a button to the trainer's profile.
 */
class TrainerCardListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
    }

    fun with(trainers: List<BuddyfitTrainer>, listener: TrainerCardInterface) {
        removeAllViews()
        trainers.forEach { trainer ->
            val attributes = trainer.attributes
            addView(LinearLayout(context).apply {
                orientation = HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(0, 8.toPx, 0, 8.toPx)
                addView(ImageView(context).also { image ->
                    if (!attributes?.profilePicture.isNullOrBlank()) {
                        Picasso.get().load(attributes?.profilePicture).transform(CropCircleTransformation()).into(image)
                    }
                }, LayoutParams(48.toPx, 48.toPx))
                addView(TextView(context).apply {
                    // Uses the display name first; otherwise it joins the first and last name with
                    // a space and skips whichever is null. A trainer with only a first name shows
                    // just that, and one with neither shows nothing.
                    text = attributes?.displayName ?: listOfNotNull(attributes?.firstName, attributes?.lastName).joinToString(" ")
                    setTextColor(ContextCompat.getColor(context, R.color.lightWhite))
                    setPadding(12.toPx, 0, 12.toPx, 0)
                }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
                addView(MaterialButton(context).apply {
                    setText(R.string.item_class_trainer_card_profile)
                    // Gives each button a tag built from the trainer id so it can be found. A tap
                    // reaches the listener only when the id is present.
                    tag = "trainer_card_${trainer._id}"
                    setSafeOnClickListener { trainer._id?.let { listener.onTrainerCardButtonClick(it) } }
                })
            })
        }
    }
}
