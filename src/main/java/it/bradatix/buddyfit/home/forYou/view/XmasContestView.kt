/*
 * Binds the contest card. The title comes from carouselTitle, and the image is a remote one when
 * the contest lists any, otherwise a bundled banner chosen by lang. Both the button and the image
 * call onClick.
 */
package it.bradatix.buddyfit.home.forYou.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.newExplore.ForYouContent
import it.bradatix.buddyfit.utilities.extensions.setCroppedImageWithUrl
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

/**
 * The Xmas contest card: its title and first image, or the banner of the language (Italian,
 * Spanish, else English) when it has no image. Tapping the card runs onClick.
 */
class XmasContestView(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context).inflate(R.layout.home_item_for_you_xmas_contest, this, true)
    }

    fun with(contest: ForYouContent.Contest?, lang: String?, onClick: () -> Unit) {
        findViewById<TextView>(R.id.xmasContestTitle).text = contest?.carouselTitle
        val image = findViewById<ImageView>(R.id.xmasContestImage)
        // Only the first image is used. An empty or null list, or a null contest, falls through to
        // the bundled banner.
        val imageUrl = contest?.images?.firstOrNull()
        if (imageUrl != null) {
            image.setCroppedImageWithUrl(imageUrl)
        } else {
            // lang is compared exactly, so a value such as "it-IT" or "IT" gets the English
            // banner.
            image.setImageResource(
                when (lang) {
                    "it" -> R.drawable.xmas_contest_banner_it
                    "es" -> R.drawable.xmas_contest_banner_es
                    else -> R.drawable.xmas_contest_banner_en
                }
            )
        }
        findViewById<TextView>(R.id.xmasContestButton).setSafeOnClickListener { onClick() }
        image.setSafeOnClickListener { onClick() }
    }
}
