/*
 * An explainer sheet whose main button runs a caller-supplied action and then closes; the close
 * button only closes.
 */
package it.bradatix.buddyfit.home.forYou.goals

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.button.MaterialButton

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.navigation.base.BaseBottomSheet
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

/**
 * Tells what a weekly goal is; its button runs the action (the weekly goal screen) and closes.
 */
class SetWeekGoalsBottomSheet : BaseBottomSheet() {
    /**
     * Set by the opener through setAction and held only in this field, so a sheet recreated by the
     * system has none and its button just closes.
     */
    private var action: (() -> Unit)? = null

    fun setAction(action: () -> Unit) {
        this.action = action
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.TransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_sheet_set_week_goals, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<MaterialButton>(R.id.setWeekGoals).setSafeOnClickListener {
            // The action runs before dismiss, while the sheet is still attached.
            action?.invoke()
            dismiss()
        }
        view.findViewById<MaterialButton>(R.id.closeSetWeekGoals).setSafeOnClickListener { dismiss() }
    }
}
