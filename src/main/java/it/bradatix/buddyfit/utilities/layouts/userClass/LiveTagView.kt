/*
 * Styles the tag in one call: its text, padding, white 11 sp text and a background drawable
 * resource, which is the rounded grey one unless another is passed.
 */
package it.bradatix.buddyfit.utilities.layouts.userClass

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import it.bradatix.buddyfit.R

/**
 * A class's tag over its picture.
 */
class LiveTagView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    fun layoutWith(text: String, horizontalPadding: Int, verticalPadding: Int, background: Int = R.drawable.rounded_gray_5) {
        this.text = text
        // The horizontal padding goes on both sides and the vertical padding on top and bottom.
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        setTextColor(ContextCompat.getColor(context, R.color.white))
        textSize = 11f
        setBackgroundResource(background)
    }
}
