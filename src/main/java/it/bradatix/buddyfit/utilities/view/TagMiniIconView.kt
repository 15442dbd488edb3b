/*
 * A fixed-size icon tag: creation sets its size, end margin and padding. with sets the icon, a
 * white tint and a rounded background in the given colour resource, then returns the view.
 */
package it.bradatix.buddyfit.utilities.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.utilities.extensions.toPx

/**
 * A small rounded icon on a card, such as the icon of a piece of equipment.
 */
class TagMiniIconView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    init {
        // A parent that adds this view without layout params of its own starts from this size and
        // end margin.
        layoutParams = ViewGroup.MarginLayoutParams(18.toPx, 18.toPx).apply { marginEnd = 2.toPx }
        setPadding(2.toPx, 2.toPx, 2.toPx, 2.toPx)
    }

    fun with(icon: Drawable?, color: Int): TagMiniIconView {
        setImageDrawable(icon)
        // Tints every icon white, so any icon can be read on the coloured background.
        setColorFilter(ContextCompat.getColor(context, R.color.white))
        background = GradientDrawable().apply {
            cornerRadius = 4.toPx.toFloat()
            setColor(ContextCompat.getColor(context, color))
        }
        return this
    }
}
