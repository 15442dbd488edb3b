/*
 * Loads heroUrl into the image with the cropping loader and wires only the button to onClick.
 */
package it.bradatix.buddyfit.home.forYou.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView

import com.google.android.material.button.MaterialButton

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.utilities.extensions.setCroppedImageWithUrl
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

/**
 * The year in review card: its hero image and a button that runs onClick.
 */
class YearInReviewView(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context).inflate(R.layout.home_item_for_you_year_in_review, this, true)
    }

    fun with(heroUrl: String?, onClick: () -> Unit) {
        findViewById<ImageView>(R.id.yearInReviewImage).setCroppedImageWithUrl(heroUrl)
        // Unlike the program and contest cards, where the image also calls onClick, tapping the
        // image here does nothing from this code.
        findViewById<MaterialButton>(R.id.yearInReviewButton).setSafeOnClickListener { onClick() }
    }
}
