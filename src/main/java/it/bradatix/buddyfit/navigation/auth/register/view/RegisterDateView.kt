/*
 * Registration form field that shows a chosen date as d/M/yyyy text with an error line beneath it.
 * Tapping the text opens a DatePickerBottomSheet through childFragmentManager, seeded with the
 * current date, and the sheet also opens once about 100 ms after construction. Each pick clears
 * the error, stores the date and forwards it to onChanged. The host sets childFragmentManager and
 * calls onPause and onResume, which decide whether the sheet may be shown.
 */
package it.bradatix.buddyfit.navigation.auth.register.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.fragment.app.FragmentManager

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.utilities.extensions.increaseHitArea
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

import kotlinx.android.synthetic.main.item_register_date.view.*

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class RegisterDateView(ctx: Context, attrs: AttributeSet? = null) : FrameLayout(ctx, attrs) {

    var datePickerBottomSheet: DatePickerBottomSheet? = null
    /**
     * Gates showing the sheet; only onPause and onResume change it.
     */
    var isInForeground = true


    var error: String? = null
    var date: Date? = null
        set(value) {
            field = value

            // Uses the Italian locale without padding, so 5 March 2001 shows as "5/3/2001"; null
            // clears the text.
            if (value != null) {
                // Text
                val simpleDateFormat = SimpleDateFormat("d/M/yyyy", Locale.ITALY)
                registrationDate?.text = simpleDateFormat.format(value)
            } else {
                registrationDate?.text = ""
            }
        }
    var onChanged: ((Date) -> Unit)? = null
    var childFragmentManager: FragmentManager? = null
    var isValid = false


    init {
        LayoutInflater.from(context).inflate(R.layout.item_register_date, this, true)

        registrationDate?.increaseHitArea(10)

        registrationDate?.setSafeOnClickListener {
            showPicker()
        }

        // Runs after the constructor returns, so a childFragmentManager assigned within the delay
        // is used; if it is still null, nothing opens.
        Handler(Looper.getMainLooper()).postDelayed({
            showPicker()
        }, 100)
    }

    fun onPause() {
        isInForeground = false
    }

    fun onResume() {
        isInForeground = true
    }

    private fun showPicker() {
        val fm = childFragmentManager
        if (fm != null) {
            // A fresh sheet is built each time, and the field keeps only the latest one.
            datePickerBottomSheet = DatePickerBottomSheet()
            datePickerBottomSheet?.onDateChange = {
                hideError()
                date = it
                onChanged?.invoke(it)
            }
            datePickerBottomSheet?.date = date

            // While in the background the sheet is built and wired but not shown.
            if (isInForeground) {
                datePickerBottomSheet?.show(fm, "DatePickerBottomSheet")
            }
        }
    }

    /**
     * Shows the stored error string; hideError clears only the text, not the error field.
     */
    fun showError() {
        showError(error)
    }

    private fun showError(error: String?) {
        registrationDateError?.text = error
    }

    private fun hideError() {
        showError(null)
    }

}
