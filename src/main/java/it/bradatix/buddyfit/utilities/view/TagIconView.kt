/*
 * An icon tag whose padding is set once. with places the drawable on a rounded background and
 * returns the view for chaining.
 */
package it.bradatix.buddyfit.utilities.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.utilities.extensions.toPx

/**
 * A small rounded tag holding an icon.
 */
class TagIconView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    init {
        setPadding(4.toPx, 2.toPx, 4.toPx, 2.toPx)
    }

    fun with(icon: Drawable?, color: Int = R.color.gray2a): TagIconView {
        setImageDrawable(icon)
        background = GradientDrawable().apply {
            cornerRadius = 5.toPx.toFloat()
            // The colour parameter is a colour resource id, resolved here against the view's
            // context, not a colour value.
            setColor(ContextCompat.getColor(context, color))
        }
        return this
    }
}
