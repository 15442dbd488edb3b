package it.bradatix.buddyfit.home.forYou.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.google.android.material.button.MaterialButton

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.newExplore.ForYouContent
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

/**
 * The mood check-in card; its button opens the mood sheet. The check-in's mood has no content to
 * show yet.
 */
class MoodView(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context).inflate(R.layout.home_item_for_you_mood, this, true)
    }

    fun with(mood: ForYouContent.MoodCheckIn.Mood?, onClick: () -> Unit) {
        findViewById<MaterialButton>(R.id.moodButton).setSafeOnClickListener { onClick() }
    }
}
