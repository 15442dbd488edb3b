/*
 * Shows one selectable trainer in the workout filter, with name, categories and a circular photo.
 * The state drives the styling through update, which hands off to select, deselect or disable. The
 * trainer drives the content through updateTrainer. A tap flips the state and only then calls
 * onStateChange, so listeners receive the value already applied.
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
import it.bradatix.buddyfit.utilities.extensions.capitalizeWords
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import jp.wasabeef.picasso.transformations.CropCircleTransformation
import kotlinx.android.synthetic.main.item_filter_trainer.view.*

class FilterTrainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        enum class State {
            SELECTED, DESELECTED, DISABLED
        }
    }

    // Called only from a tap. Assigning state in code does not call it.
    var onStateChange: ((State, Trainer?) -> Unit)? = null

    var trainer: Trainer? = null
        set(value) {
            field = value
            updateTrainer()
        }

    var state: State = State.DESELECTED
        set(value) {
            // Assigning the current state again does not redraw. Call update() directly to force a
            // redraw.
            if (field != value) {
                field = value
                update()
            }
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.item_filter_trainer, this, true)

        item?.setSafeOnClickListener {
            // A tap never produces DISABLED. Any state other than SELECTED becomes SELECTED.
            state = if (state == State.SELECTED) State.DESELECTED else State.SELECTED
            onStateChange?.invoke(state, trainer)
        }

        // Both calls are needed because the default DESELECTED value never ran the state setter,
        // so the inflated views have not been styled or filled yet.
        update()
        updateTrainer()
    }

    fun update() {
        when (state) {
            State.DESELECTED -> deselect()
            State.SELECTED -> select()
            State.DISABLED -> disable()
        }
    }

    private fun updateTrainer() {
        trainerName?.text = trainer?.attributes?.fullName
        // Category values are joined with ", " before capitalizeWords runs. A null trainer or map
        // leaves the text null.
        trainerCategory?.text =
            trainer?.attributes?.classesCategories?.values?.joinToString()?.capitalizeWords()
        if (trainer?.attributes?.profilePicture.isNullOrBlank().not()) {
            trainerImage.visibility = View.VISIBLE
            Picasso.get().load(trainer?.attributes?.profilePicture)
                .fit()
                .centerCrop()
                .transform(CropCircleTransformation())
                .into(trainerImage)
        } else {
            // INVISIBLE rather than GONE keeps the image's space, so the text does not shift.
            trainerImage.visibility = View.INVISIBLE
        }
    }

    private fun select() {
        item?.isEnabled = true
        check?.visibility = View.VISIBLE
        // Only the check background differs from deselect(): red here, gray there.
        check?.setBackgroundResource(R.drawable.rounded_red_4)
        dot?.visibility = View.VISIBLE
        trainerImage?.alpha = 1f
        trainerName?.alpha = 1f
        trainerCategory?.alpha = 1f
    }

    // Dims all content to 30% opacity and disables the item, so it stops receiving taps.
    private fun disable() {
        item?.isEnabled = false
        check?.visibility = View.GONE
        dot?.visibility = View.GONE
        trainerImage?.alpha = 0.3f
        trainerName?.alpha = 0.3f
        trainerCategory?.alpha = 0.3f
    }

    private fun deselect() {
        item?.isEnabled = true
        check?.visibility = View.VISIBLE
        check?.setBackgroundResource(R.drawable.rounded_gray8b_4)
        dot?.visibility = View.GONE
        trainerImage?.alpha = 1f
        trainerName?.alpha = 1f
        trainerCategory?.alpha = 1f
    }

}
