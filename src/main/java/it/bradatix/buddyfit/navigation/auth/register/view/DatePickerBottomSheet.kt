/*
 * Bottom sheet wrapping a date picker, with the selected date held in a Calendar. Setting date
 * copies it into the calendar and pushes it to the picker. Each pick writes back into the calendar
 * and is reported through onDateChange right away, not only when Done is pressed. The dialog opens
 * fully expanded and snaps back to expanded whenever a drag starts.
 */
package it.bradatix.buddyfit.navigation.auth.register.view

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.navigation.base.BaseBottomSheet
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

import kotlinx.android.synthetic.main.bottom_sheet_date_picker.*

import java.util.Calendar
import java.util.Date

class DatePickerBottomSheet : BaseBottomSheet() {

    // region Public

    var date: Date?
        get() = calendar.time
        set(value) {
            // A null value is ignored, so the calendar keeps its previous time, which is the
            // creation time by default.
            if (value != null) {
                calendar.time = value
                updateView()
            }
        }

    /**
     * Invoked on each picker selection with the calendar's updated time.
     */
    var onDateChange: ((Date) -> Unit)? = null

    // endregion

    // region Private

    private val calendar = Calendar.getInstance()

    // endregion


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast assumes BaseBottomSheet builds a BottomSheetDialog and throws otherwise.
        val d = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        d.setOnShowListener { dialog ->
            val sheetDialog = dialog as BottomSheetDialog
            // design_bottom_sheet is the Material sheet container; the !! throws if it is absent.
            val sheetInternal = sheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
            val bottomSheetBehavior = BottomSheetBehavior.from(sheetInternal)

            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            bottomSheetBehavior.addBottomSheetCallback(object :
                BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Forcing expanded as soon as dragging begins stops the sheet from being
                    // dragged down or dismissed by swipe.
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            })
        }
        return d
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.bottom_sheet_date_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Picker months are 1-based and Calendar months 0-based, so picker month 3 sets
        // Calendar.MONTH to 2. Only year, month and day change; the time of day is kept.
        datePicker?.setOnDateSelectedListener { year, month, day ->
            calendar[year, month - 1] = day
            onDateChange?.invoke(calendar.time)
        }

        done?.setSafeOnClickListener {
            dismiss()
        }

        // A date set before the view existed could not reach the null datePicker, so it is pushed
        // here.
        updateView()
    }

    private fun updateView() {
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DAY_OF_MONTH]
        // Converts back, so Calendar.MONTH 0 becomes picker month 1.
        datePicker?.setDate(year, month + 1, day)
    }

}
