package it.bradatix.buddyfit.utilities.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.utilities.extensions.toPx

/**
 * A small rounded label.
 */
class TagView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    init {
        // The label is the tag itself: callers reach it as the tag's R.id.textview. A tag laid out
        // with its own id keeps it.
        if (id == NO_ID) id = R.id.textview
        setPadding(6.toPx, 2.toPx, 6.toPx, 2.toPx)
        setTextColor(ContextCompat.getColor(context, R.color.white))
        textSize = 11f
    }

    fun with(text: String?, color: Int = R.color.gray2a): TagView {
        this.text = text
        background = GradientDrawable().apply {
            cornerRadius = 5.toPx.toFloat()
            setColor(ContextCompat.getColor(context, color))
        }
        return this
    }
}
