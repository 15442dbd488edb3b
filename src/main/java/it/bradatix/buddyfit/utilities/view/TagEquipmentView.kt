/*
 * A text tag whose padding and text style are set once at creation. with then sets the label, icon
 * and background and returns the view, so a tag can be built and added in one expression.
 */
package it.bradatix.buddyfit.utilities.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.responses.WorkoutsFilterResponse
import it.bradatix.buddyfit.utilities.extensions.toPx

/**
 * A label for a piece of equipment, with the equipment's icon when its key has one.
 */
class TagEquipmentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    init {
        setPadding(8.toPx, 4.toPx, 8.toPx, 4.toPx)
        compoundDrawablePadding = 4.toPx
        setTextColor(ContextCompat.getColor(context, R.color.lightWhite))
        textSize = 12f
    }

    fun with(label: String?, key: String?): TagEquipmentView {
        text = label
        // Resolves the key to a drawable resource. An unknown or null key gives no icon, and the
        // label shows alone.
        val icon = WorkoutsFilterResponse.Equipment.getIconResource(key)?.let { ResourcesCompat.getDrawable(resources, it, null) }
        setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
        // A new drawable on each call keeps tags from sharing one background.
        background = GradientDrawable().apply {
            cornerRadius = 5.toPx.toFloat()
            setColor(ContextCompat.getColor(context, R.color.gray2a))
        }
        return this
    }
}
