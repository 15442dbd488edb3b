/*
 * Renders one selectable choice button for a feeling or a reason inside a ConstraintLayout.
 * Callers bind it with one of the two with overloads. Each overload stores the item's key and
 * shows its label capitalized. Each click then flips the button's selected state and reports the
 * new state to the caller's callback.
 */
package it.bradatix.buddyfit.navigation.mood.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.mindfulness.MindfulnessFeeling
import it.bradatix.buddyfit.utilities.extensions.capitalizeWords
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

class MoodChoiceItemView(context: Context) : FrameLayout(context) {
    /**
     * Set by callers to change the button without calling onClick; a user tap changes only the
     * button, not this field.
     */
    var isViewSelected = false
        set(value) {
            field = value
            findViewById<MaterialButton>(R.id.choiceButton).isSelected = field
        }
    var key: String? = null

    init {
        layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        // Inflating with attachToRoot true adds the layout as a child, so later findViewById calls
        // can find choiceButton.
        LayoutInflater.from(context).inflate(R.layout.item_mood_choice_view, this, true)
    }

    fun with(feeling: MindfulnessFeeling.Feelings.KeyValue?, onClick: (Boolean) -> Unit) {
        // A null feeling leaves both key and the button text null.
        key = feeling?.key
        findViewById<MaterialButton>(R.id.choiceButton).text = feeling?.label?.capitalizeWords()
        findViewById<MaterialButton>(R.id.choiceButton).setSafeOnClickListener {
            // For example, tapping an unselected button selects it and onClick receives true; a
            // second tap deselects it and passes false.
            findViewById<MaterialButton>(R.id.choiceButton).isSelected = !findViewById<MaterialButton>(R.id.choiceButton).isSelected
            onClick(findViewById<MaterialButton>(R.id.choiceButton).isSelected)
        }
    }

    fun with(reason: MindfulnessFeeling.Reason?, onClick: (Boolean) -> Unit) {
        key = reason?.key
        findViewById<MaterialButton>(R.id.choiceButton).text = reason?.label?.capitalizeWords()
        findViewById<MaterialButton>(R.id.choiceButton).setSafeOnClickListener {
            findViewById<MaterialButton>(R.id.choiceButton).isSelected = !findViewById<MaterialButton>(R.id.choiceButton).isSelected
            onClick(findViewById<MaterialButton>(R.id.choiceButton).isSelected)
        }
    }
}
