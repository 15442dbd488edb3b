/*
 * A tiny text tag whose padding and white 9 sp text are set at creation. with sets the text and a
 * rounded background from a colour resource id, then returns the view for chaining.
 */
package it.bradatix.buddyfit.utilities.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.utilities.extensions.toPx

/**
 * A small rounded label on a card, such as "+3" for more equipment.
 */
class TagMiniView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    init {
        setPadding(4.toPx, 1.toPx, 4.toPx, 1.toPx)
        setTextColor(ContextCompat.getColor(context, R.color.white))
        textSize = 9f
    }

    fun with(text: String?, color: Int): TagMiniView {
        this.text = text
        // The corners are tighter than on the larger tags, and a new drawable on each call keeps
        // tags independent.
        background = GradientDrawable().apply {
            cornerRadius = 4.toPx.toFloat()
            setColor(ContextCompat.getColor(context, color))
        }
        return this
    }
}
