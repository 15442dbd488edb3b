/*
 * Shows the unit stored in the preference and opens the picker as a child sheet. The picker's
 * callback only refreshes the label here. The host's callback runs when this sheet itself closes.
 */
package it.bradatix.buddyfit.navigation.running.settings

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.material.button.MaterialButton

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.navigation.base.BaseBottomSheet
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

/**
 * The run's settings: which value the tracker shows large (distance, time or pace). The host is
 * told when the sheet closes, so it can reorder its values.
 */
class RunningSettingsBottomSheet : BaseBottomSheet() {

    /**
     * Set by the host before the sheet is shown; while it is null, closing tells no one.
     */
    private var onDismissSettings: (() -> Unit)? = null

    fun setOnDismissSettings(onDismiss: () -> Unit) {
        onDismissSettings = onDismiss
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.TransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.bottom_sheet_running_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reads the preference once on creation; later changes arrive through the picker callback.
        showMainInfo()
        view.findViewById<View>(R.id.mainInfoSetting).setSafeOnClickListener {
            // Opened with childFragmentManager, so the picker belongs to this sheet and does not
            // close it.
            RunningSettingsMainInfoBottomSheet().apply {
                setOnMainInfoSelected { showMainInfo() }
            }.show(childFragmentManager, "RunningSettingsMainInfoBottomSheet")
        }
        view.findViewById<MaterialButton>(R.id.close).setSafeOnClickListener { dismiss() }
    }

    private fun showMainInfo() {
        // A missing repository or preference resolves to Distance through from.
        val unit = RunningSettingsMainInfoBottomSheet.MainInfoUnit.from(repository?.preferences?.runningMainInfoSettings)
        // Safe-called because the picker can call back after this view is gone.
        view?.findViewById<TextView>(R.id.mainInfoValue)?.text = getString(unit.label)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after super on every kind of dismissal, whether the close button, a tap outside or
        // back.
        onDismissSettings?.invoke()
    }
}
