/*
 * Shows the app-review prompt as a bottom sheet on a transparent dialog theme. It reports its
 * closing to whoever opened it through the callback given to setOnDismiss. That callback runs from
 * the fragment's onDismiss, which the dialog calls however it closes, whether by button, swipe or
 * tap outside.
 */
package it.bradatix.buddyfit.navigation.classFeedback

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import com.google.android.material.button.MaterialButton

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.navigation.base.BaseBottomSheet
import it.bradatix.buddyfit.utilities.extensions.goToGooglePlay
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

/**
 * After a high class rating: asks for a review of the app in the store. "Rate" opens the app's
 * store page, "Not now" closes; either way the sheet goes and onDismiss runs.
 */
class AppReviewBottomSheet : BaseBottomSheet() {

    /**
     * Held only in this instance, so it must be set before the sheet is shown; while it is null,
     * closing reports nothing.
     */
    private var onDismiss: (() -> Unit)? = null

    fun setOnDismiss(onDismiss: () -> Unit) {
        this.onDismiss = onDismiss
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A DialogFragment's style must be set before its dialog is created, which is why it is
        // set here.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.bottom_sheet_app_review, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<MaterialButton>(R.id.appReviewRate)?.setSafeOnClickListener {
            // The store page opens first, then dismiss closes the sheet and so also runs the
            // callback.
            activity?.goToGooglePlay()
            dismiss()
        }
        view.findViewById<MaterialButton>(R.id.appReviewLater)?.setSafeOnClickListener { dismiss() }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Called after the base class has handled the dismissal, on every way the sheet closes,
        // Rate included.
        onDismiss?.invoke()
    }
}
