package it.bradatix.buddyfit.navigation.base

import android.view.WindowManager

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Base of the Hilt bottom sheets. By default the sheet's window is laid out behind the system
 * navigation bar; a sheet that sets [showBehindNavigation] to false stays above it.
 */
open class BaseBottomSheetFragment : BottomSheetDialogFragment() {

    open var showBehindNavigation = true

    override fun onStart() {
        super.onStart()
        if (showBehindNavigation) {
            dialog?.window?.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }
    }
}
