/*
 * Shows a bottom sheet where the user picks a body weight on a ruler, then saves it or deletes an
 * existing entry through callbacks the caller supplies. The ruler works in whole tenths: listener
 * positions are divided by scale into the Double held in value, and updatePicker multiplies back
 * to move the ruler. Setting weightData seeds value from the entry's weight, or from
 * userLastWeight when there is none, so userLastWeight must be set first. The save button is
 * disabled and greyed while the picked value, rounded to one decimal, equals the stored weight. A
 * delete confirmation overlay dims and disables the main layout until it is cancelled or
 * confirmed.
 */
package it.bradatix.buddyfit.home.profile.weight

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.google.android.material.button.MaterialButton
import com.kevalpatel2106.rulerpicker.RulerValuePicker
import com.kevalpatel2106.rulerpicker.RulerValuePickerListener

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.weight.WeightData
import it.bradatix.buddyfit.navigation.base.BaseBottomSheet
import it.bradatix.buddyfit.utilities.DateUtil
import it.bradatix.buddyfit.utilities.extensions.log
import it.bradatix.buddyfit.utilities.extensions.round
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

class WeightPickerBottomSheet : BaseBottomSheet(), RulerValuePickerListener {
    /**
     * Ruler position 755 maps to 75.5, and 75.5 maps back to position 755.
     */
    private val scale = 10;

    var weightData: WeightData? = null
        set(value) {
            // Before the view exists, updatePicker and updateTextView do nothing, and
            // onViewCreated applies the seeded value instead.
            field = value
            log(value?.attributes?.weight, "progress")
            setValue(value?.attributes?.weight ?: userLastWeight)
            updatePicker()
        }

    /**
     * Receives the entry being edited, or null for a new one, plus the picked value.
     */
    var onSetWeight: ((weightData: WeightData?, value: Double) -> Unit)? = null
    var onDeleteWeight: ((weightData: WeightData) -> Unit)? = null
    var userLastWeight: Double = 75.0

    /**
     * The current selection, which is shown in the text view and passed to onSetWeight.
     */
    private var value: Double = 75.0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.bottom_sheet_weight_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The listener is detached so that moving the ruler to its first selection cannot
        // overwrite value through setValue.
        view.findViewById<RulerValuePicker>(R.id.weight_picker_picker)?.setValuePickerListener(null)

        view.findViewById<MaterialButton>(R.id.weight_picker_btn)?.setSafeOnClickListener {
            dismiss()
            // The callback runs after dismiss and receives whatever value the last setValue
            // stored.
            onSetWeight?.invoke(weightData, value)
        }

        view.findViewById<MaterialButton>(R.id.weight_picker_delete_btn)?.setSafeOnClickListener {
            showDeleteDialog()
        }
        view.findViewById<MaterialButton>(R.id.weight_picker_delete_cancel)?.setSafeOnClickListener {
            closeDeleteDialog()
        }
        view.findViewById<MaterialButton>(R.id.weight_picker_delete_confirm)?.setSafeOnClickListener {
            dismiss()
            // Delete only reaches the callback when an existing entry is being edited; for a new
            // entry the delete button is hidden.
            weightData?.let {
                onDeleteWeight?.invoke(it)
            }
        }
        // Every new view starts with the overlay hidden and the main layout fully visible and
        // enabled.
        closeDeleteDialog()

        if (weightData == null) {
            view.findViewById<MaterialButton>(R.id.weight_picker_delete_btn)?.visibility = View.GONE
            view.findViewById<MaterialButton>(R.id.weight_picker_btn)
                ?.setText(getString(R.string.bottom_sheet_weight_picker_new_button))
            view.findViewById<TextView>(R.id.weight_picker_title)
                ?.setText(getString(R.string.bottom_sheet_weight_picker_new_title))
        } else {
            view.findViewById<MaterialButton>(R.id.weight_picker_delete_btn)?.visibility =
                View.VISIBLE
            view.findViewById<MaterialButton>(R.id.weight_picker_btn)
                ?.setText(getString(R.string.bottom_sheet_weight_picker_edit_button))
            view.findViewById<TextView>(R.id.weight_picker_title)?.setText(
                getString(
                    R.string.bottom_sheet_weight_picker_edit_title,
                    DateUtil.dateUTCToItalianDateStringWithoutYear(weightData?.attributes?.weightDateDate)
                )
            )
        }
        updateTextView()
        updatePicker()
        // The listener is attached only after the initial selection has been applied
        Handler(Looper.getMainLooper()).postDelayed({
            this.view?.findViewById<RulerValuePicker>(R.id.weight_picker_picker)
                ?.setValuePickerListener(this)
        }, 1000)
    }

    override fun onDestroy() {
        view?.findViewById<RulerValuePicker>(R.id.weight_picker_picker)?.setValuePickerListener(null)
        super.onDestroy()
    }

    override fun onValueChange(selectedValue: Int) {
        // A final ruler position of 723 becomes 72.3.
        setValue(selectedValue.toDouble() / scale)
    }

    override fun onIntermediateValueChange(selectedValue: Int) {
        setValue(selectedValue.toDouble() / scale)
    }

    /**
     * Only the label and button state are refreshed; the ruler is moved only where updatePicker is
     * called.
     */
    private fun setValue(value: Double) {
        this.value = value
        log(this.value, "value")
        updateTextView()
    }

    private fun updateTextView() {
        view?.findViewById<TextView>(R.id.weight_picker_tv)?.setText(value.toString())

        // Both values are rounded so that tiny floating-point differences don't enable saving; for
        // a new entry userPicked is null, so the button stays enabled.
        val roundedUp = value.round(1)
        val userPicked = weightData?.attributes?.weight?.round(1)
        if (roundedUp == userPicked) {
            view?.findViewById<MaterialButton>(R.id.weight_picker_btn)?.isEnabled = false
            // Colours are applied only while attached, because requireContext throws without a
            // context.
            if (context != null) {
                view?.findViewById<MaterialButton>(R.id.weight_picker_btn)
                    ?.setTextColor(ContextCompat.getColor(requireContext(), R.color.lightWhite50))
                view?.findViewById<MaterialButton>(R.id.weight_picker_btn)?.backgroundTintList =
                    ContextCompat.getColorStateList(requireContext(), R.color.gray2a)
            }
        } else {
            view?.findViewById<MaterialButton>(R.id.weight_picker_btn)?.isEnabled = true
            if (context != null) {
                view?.findViewById<MaterialButton>(R.id.weight_picker_btn)
                    ?.setTextColor(ContextCompat.getColor(requireContext(), R.color.lightWhite))
                view?.findViewById<MaterialButton>(R.id.weight_picker_btn)?.backgroundTintList =
                    ContextCompat.getColorStateList(requireContext(), R.color.primary)
            }
        }
    }

    private fun updatePicker() {
        // ToInt truncates, so 75.0 selects position 750.
        view?.findViewById<RulerValuePicker>(R.id.weight_picker_picker)
            ?.selectValue((this.value * scale).toInt())
    }

    private fun showDeleteDialog() {
        view?.findViewById<ConstraintLayout>(R.id.deleteDialog)?.visibility = View.VISIBLE
        // The main layout is dimmed to 10% opacity and disabled while the confirmation overlay is
        // shown.
        view?.findViewById<ConstraintLayout>(R.id.main)?.alpha = 0.1f
        view?.findViewById<ConstraintLayout>(R.id.main)?.isEnabled = false
    }

    private fun closeDeleteDialog() {
        view?.findViewById<ConstraintLayout>(R.id.deleteDialog)?.visibility = View.GONE
        view?.findViewById<ConstraintLayout>(R.id.main)?.alpha = 1f
        view?.findViewById<ConstraintLayout>(R.id.main)?.isEnabled = true
    }
}
