/*
 * Shows one reaction's icon as 24sp black text; assigning reaction replaces the shown text, and
 * null clears it.
 */
package it.bradatix.buddyfit.navigation.streaming.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.Reaction

class StreamingShowReactionView(context: Context, attrs: AttributeSet? = null): AppCompatTextView(context, attrs) {

    var reaction: Reaction? = null
        set(value) {
            field = value
            // Reads the field just stored, so the text matches the current reaction.
            text = reaction?.icon
        }

    init {

        textSize = 24f
        setTextColor(ContextCompat.getColor(context, R.color.black))
    }
}
