/*
 * A bottom sheet that shows the workout filter layout with a save button. The button only
 * dismisses the sheet. onClickSave runs from onDismiss, so the caller's callback fires on every
 * dismissal, whether from the button or any other way the sheet is closed.
 */
package it.bradatix.buddyfit.navigation.workouts.filters

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.button.MaterialButton
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.navigation.base.BaseBottomSheet
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

class FiltersBottomSheet: BaseBottomSheet() {
    /**
     * Assign this before the sheet is shown. If it stays null, dismissing runs nothing extra.
     */
    var onClickSave: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            STYLE_NORMAL,
            R.style.TransparentBottomSheetDialogTheme
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(
            R.layout.bottom_sheet_workouts_filters, container, false
        ) as View
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<MaterialButton>(R.id.saveFilters).setSafeOnClickListener { dismiss() }


    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the base dismissal handling, so the caller reacts once the sheet is already
        // closing.
        onClickSave?.invoke()
    }
}
