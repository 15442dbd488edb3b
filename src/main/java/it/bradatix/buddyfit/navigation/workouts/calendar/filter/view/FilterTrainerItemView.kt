/*
 * Renders one round item in a trainer filter row: either the trainer's photo cropped to a circle,
 * or, when no trainer is set, a red circle labelled with a plus sign and the count. Setting either
 * property re-renders through updateTrainer, so they can be assigned in any order.
 */
package it.bradatix.buddyfit.navigation.workouts.calendar.filter.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.squareup.picasso.Picasso
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.Trainer
import jp.wasabeef.picasso.transformations.CropCircleTransformation
import kotlinx.android.synthetic.main.item_filter_trainer_item.view.*

class FilterTrainerItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {


    var trainer: Trainer? = null
        set(value) {
            field = value
            updateTrainer()
        }

    var number: Int? = null
        set(value) {
            field = value
            updateTrainer()
        }

    init {
        // Inflation has to come first, because trainerImage and trainerText are looked up in this
        // layout.
        LayoutInflater.from(context).inflate(R.layout.item_filter_trainer_item, this, true)
        updateTrainer()
    }

    private fun updateTrainer() {
        // With no trainer, the item stands for a count of extra entries, e.g. number 3 shows "+3"
        // on the red circle.
        if (trainer == null) {
            trainerImage?.setImageResource(R.drawable.circle_primary_red)
            trainerText?.visibility = View.VISIBLE
            trainerText.text = "+$number"
        } else {
            // A missing or blank picture URL, e.g. "  ", falls back to the red circle with the
            // text hidden.
            if (trainer?.attributes?.profilePicture.isNullOrBlank().not()) {
                Picasso.get().load(trainer?.attributes?.profilePicture)
                    .fit()
                    .centerCrop()
                    .transform(CropCircleTransformation())
                    .into(trainerImage)
                trainerText?.visibility = View.GONE
            } else {
                trainerImage?.setImageResource(R.drawable.circle_primary_red)
                trainerText?.visibility = View.GONE
            }
        }

    }

}
