/*
 * Shows a confirmation sheet for deleting a download. The caller sets deleteDownloadAction before
 * showing it. The delete button runs that action and then dismisses, while cancel only dismisses.
 * Once the view exists, a task posted to the main looper with a 100 ms delay finds the dialog's
 * Material sheet container and forces it to the expanded state. The action is cleared in
 * onDestroy.
 */
package it.bradatix.buddyfit.home.forYou.view.downloadedClasses

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.navigation.base.BaseBottomSheet
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

class DeleteDownloadBottomSheet : BaseBottomSheet() {

    /**
     * A null value means the delete button only closes the sheet.
     */
    var deleteDownloadAction: (() -> Unit)? = null // Callback per Delete Download

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applica uno stile personalizzato
        setStyle(STYLE_NORMAL, R.style.TransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.bottom_sheet_delete_download, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Ritardo l'apertura del sheet
        Handler(Looper.getMainLooper()).postDelayed({
            // The lookup runs only after the delay. If the dialog or its container is gone by
            // then, the null-safe calls skip expanding.
            val bottomSheet = dialog?.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
            bottomSheet?.let {
                val behavior = BottomSheetBehavior.from(it)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED // Apre il bottom sheet
            }
        }, 100)

        requireView().findViewById<MaterialButton>(R.id.deleteDownload).setSafeOnClickListener {
            // The action runs before dismiss, so the caller's work starts while the sheet is still
            // attached.
            deleteDownloadAction?.invoke()
            dismiss()
        }

        requireView().findViewById<MaterialButton>(R.id.cancel).setSafeOnClickListener {
            dismiss()
        }
    }

    override fun onDestroy() {
        // The action is not saved with the fragment, so after recreation it starts null again
        // until the caller sets it.
        deleteDownloadAction = null
        super.onDestroy()
    }
}
