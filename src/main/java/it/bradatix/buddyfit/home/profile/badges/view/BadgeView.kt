/*
 * Binds one badge cell and turns its picture grey unless the badge is completed, with the whole
 * cell as the tap target.
 */
package it.bradatix.buddyfit.home.profile.badges.view

import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.badges.Badge
import it.bradatix.buddyfit.utilities.extensions.setCroppedImageWithUrl
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

/**
 * One badge cell: its picture (grey until completed) and its name; a tap calls onClick.
 */
class BadgeView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.item_badge, this, true)
    }

    fun with(badge: Badge?, onClick: () -> Unit) {
        val image = findViewById<ImageView>(R.id.badgeImage)
        image.setCroppedImageWithUrl(badge?.pictureUrl)
        // Saturation 0 gives a greyscale filter, and null removes it, which undoes the grey left
        // by an earlier with call on the same cell. A null badge or a null isCompleted counts as
        // not completed.
        image.colorFilter = if (badge?.isCompleted == true) null else ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) })
        findViewById<TextView>(R.id.badgeTitle).text = badge?.title
        setSafeOnClickListener { onClick() }
    }
}
