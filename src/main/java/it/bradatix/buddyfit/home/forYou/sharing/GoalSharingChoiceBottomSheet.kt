/*
 * A bottom sheet that offers two photo sources, camera or gallery, and hands the choice back
 * through two callbacks that the host assigns before showing it. Each button runs its callback, if
 * one is set, and then dismisses the sheet. A delayed post forces the sheet fully open once its
 * dialog exists.
 */
package it.bradatix.buddyfit.home.forYou.sharing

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

class GoalSharingChoiceBottomSheet : BaseBottomSheet() {

    override var showBehindNavigation: Boolean = false

    /**
     * When a callback is left null, its button only dismisses the sheet.
     */
    var takePhoto: (() -> Unit)? = null
    var getFromGallery: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.TransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_share_choice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Ensure the bottom sheet is fully expanded
        Handler(Looper.getMainLooper()).postDelayed({
            // This runs 100 ms after the view is created, so the dialog's design_bottom_sheet
            // container can be found. If the container is missing, the sheet's state is left
            // unchanged.
            val bottomSheet = dialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            bottomSheet?.let {
                val behavior = BottomSheetBehavior.from(it)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }, 100)

        requireView().findViewById<MaterialButton>(R.id.camera)?.setSafeOnClickListener {
            takePhoto?.invoke()
            // Dismissal comes after the callback, so the camera or picker is already launching as
            // the sheet closes.
            dismiss()
        }
        requireView().findViewById<MaterialButton>(R.id.gallery)?.setSafeOnClickListener {
            getFromGallery?.invoke()
            dismiss()
        }
    }

}
