/*
 * Shows one mood option as an emoji button above its label. It takes an equal share of a
 * horizontal LinearLayout. with stores the smile and wires the button so that a click passes that
 * same smile back. The selected look is changed only through isViewSelected.
 */
package it.bradatix.buddyfit.navigation.mood.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.mindfulness.MindfulnessFeeling
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

class MoodSmileView(context: Context) : FrameLayout(context) {
    var isViewSelected = false
        set(value) {
            field = value
            findViewById<MaterialButton>(R.id.buttonSmile).isSelected = field
        }
    var smile: MindfulnessFeeling.Smile? = null

    init {
        // A width of 0 with weight 1 splits the row evenly; five smiles each get a fifth.
        layoutParams = LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply { weight = 1f }
        LayoutInflater.from(context).inflate(R.layout.item_mood_smile, this, true)
    }

    fun with(smile: MindfulnessFeeling.Smile, onClick: (MindfulnessFeeling.Smile) -> Unit) {
        this.smile = smile
        findViewById<MaterialButton>(R.id.buttonSmile).text = smile.emoji
        findViewById<TextView>(R.id.textFeeling).text = smile.label
        // A click does not toggle selection here; the callback decides which view to mark
        // selected.
        findViewById<MaterialButton>(R.id.buttonSmile).setSafeOnClickListener { onClick(smile) }
    }
}
