/*
 * Shows a bottom sheet dialog with share, complete and quit actions for a program, and reports
 * each tap to the host through nullable callback properties. The host must set the callbacks and
 * showCompleteProgramButton before the view is created, because onViewCreated reads the flag once
 * to show or hide the complete button. Complete and quit dismiss the sheet after running their
 * callback, while share leaves it open. A delayed post forces the sheet to the expanded state once
 * the dialog has laid out.
 */
package it.bradatix.buddyfit.navigation.programs.program.bottomSheet

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import dagger.hilt.android.AndroidEntryPoint
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.navigation.base.BaseBottomSheetFragment
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

@AndroidEntryPoint(BaseBottomSheetFragment::class)
class ProgramSettingsBottomSheet : Hilt_ProgramSettingsBottomSheet() {

    override var showBehindNavigation = false

    var onShareProgram: (() -> Unit)? = null
    var onQuitProgram: (() -> Unit)? = null
    var onCompleteProgram: (() -> Unit)? = null

    /**
     * Read only in onViewCreated, so changing it after the view exists does not show or hide the
     * complete button.
     */
    var showCompleteProgramButton: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_program_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Expand the bottom sheet on show
        Handler(Looper.getMainLooper()).postDelayed({
            (dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as? FrameLayout)?.also { bottomSheet ->
                val behavior = BottomSheetBehavior.from(bottomSheet)
                // Runs 100 ms after view creation, and the safe calls and cast skip the expansion
                // if the dialog or its sheet view is gone by then.
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }, 100)

        requireView().findViewById<MaterialButton>(R.id.shareProgram).setSafeOnClickListener {
            onShareProgram?.invoke()
        }

        // The button's visibility is always set in both branches, so the layout's default
        // visibility never decides it.
        if (showCompleteProgramButton) {
            requireView().findViewById<MaterialButton>(R.id.completeProgram).isVisible = true
            requireView().findViewById<MaterialButton>(R.id.completeProgram)?.setSafeOnClickListener {
                onCompleteProgram?.invoke()
                // Dismisses only after the callback has run, so the host gets the event before the
                // sheet closes.
                dismiss()
            }
        } else {
            requireView().findViewById<MaterialButton>(R.id.completeProgram).isVisible = false
        }

        requireView().findViewById<MaterialButton>(R.id.quitProgram)?.setSafeOnClickListener {
            onQuitProgram?.invoke()
            dismiss()
        }
    }

    /**
     * Clears the quit callback so the destroyed sheet no longer holds the host's lambda.
     */
    override fun onDestroy() {
        onQuitProgram = null
        super.onDestroy()
    }
}
