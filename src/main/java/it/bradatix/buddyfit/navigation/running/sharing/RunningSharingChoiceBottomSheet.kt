/*
 * Bottom sheet that offers two photo sources, camera or gallery, without handling either itself.
 * The host assigns takePhoto and getFromGallery before showing it, and each button runs its
 * callback and then dismisses the sheet. It uses a transparent dialog theme and is pushed to the
 * expanded state shortly after its view is created.
 */
package it.bradatix.buddyfit.navigation.running.sharing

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

class RunningSharingChoiceBottomSheet: BaseBottomSheet() {

    override var showBehindNavigation = false

    /**
     * Assigned by the host before show(); if it is left null, the camera button only closes the
     * sheet.
     */
    var takePhoto: (() -> Unit)? = null

    var getFromGallery: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run here, before the dialog is created, or the transparent theme is not
        // applied.
        setStyle(STYLE_NORMAL, R.style.TransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_share_choice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Expand the sheet fully once the dialog has been laid out
        Handler(Looper.getMainLooper()).postDelayed({
            (dialog?.findViewById<View>(R.id.design_bottom_sheet) as? FrameLayout)?.let { frame ->
                BottomSheetBehavior.from(frame).state = BottomSheetBehavior.STATE_EXPANDED
            }
        }, 100)

        // The safe call means a layout without this button simply gets no listener.
        view.findViewById<MaterialButton>(R.id.camera)?.setSafeOnClickListener {
            takePhoto?.invoke()
            // The host callback runs first, then the sheet closes, so one tap both starts the
            // chosen action and dismisses the chooser.
            this@RunningSharingChoiceBottomSheet.dismiss()
        }

        view.findViewById<MaterialButton>(R.id.gallery)?.setSafeOnClickListener {
            getFromGallery?.invoke()
            this@RunningSharingChoiceBottomSheet.dismiss()
        }

    }

}
