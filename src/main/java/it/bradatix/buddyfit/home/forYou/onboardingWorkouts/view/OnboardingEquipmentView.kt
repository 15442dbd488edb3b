/*
 * A FrameLayout that inflates the equipment layout into itself, then lets with() fill in its
 * title, icon and tap callback from one option. The parent toggles isSelected to show a chosen
 * state on the card, image and title together.
 */
package it.bradatix.buddyfit.home.forYou.onboardingWorkouts.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.WorkoutsOnboardingOptions
import it.bradatix.buddyfit.models.responses.WorkoutsFilterResponse
import it.bradatix.buddyfit.utilities.extensions.capitalizeWords
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

class OnboardingEquipmentView(context: Context) : FrameLayout(context) {

    /**
     * Passing true attaches the inflated layout as a child of this view, so the later findViewById
     * calls find its card, image and title.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_onboarding_workout_equipment, this, true)
    }

    fun with(equipment: WorkoutsOnboardingOptions.KeyValue, onClickEquipment: (equipment: String) -> Unit) {
        // If no titleView is found, the safe call skips setting the title, and a null value leaves
        // the text null.
        findViewById<AppCompatTextView>(R.id.titleView)?.apply {
            text = equipment.value?.capitalizeWords()
        }

        // When getIconResource returns null for the key, the image keeps whatever the layout set.
        WorkoutsFilterResponse.Equipment.getIconResource(equipment.key)?.let {
            findViewById<ImageView>(R.id.imageEquipment).setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    it,
                    null
                )
            )
        }

        // The listener goes on this whole view, not on the card. The card lookup only decides
        // whether the callback runs, so if no card is found, a tap does nothing.
        setSafeOnClickListener {
            findViewById<CardView>(R.id.card)?.apply {
                onClickEquipment.invoke(equipment.key)
            }
        }
    }

    /**
     * This sets the selected state on all three child views, which lets their selectors show the
     * chosen look together. It does not depend on with() having been called.
     */
    fun isSelected(value: Boolean) {
        findViewById<CardView>(R.id.card).isSelected = value
        findViewById<ImageView>(R.id.imageEquipment).isSelected = value
        findViewById<AppCompatTextView>(R.id.titleView).isSelected = value
    }
}
