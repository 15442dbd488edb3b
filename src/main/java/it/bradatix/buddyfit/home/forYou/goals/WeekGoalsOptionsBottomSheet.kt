/*
 * Two-option sheet for a weekly goal: the opener supplies a share action and an edit-planning
 * action, and each button runs its own action, if set, and then dismisses.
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
 * Options of a set weekly goal: share the week's progress or edit the planning. Each closes the
 * sheet after its action.
 */
class WeekGoalsOptionsBottomSheet : BaseBottomSheet() {
    /**
     * Both actions live only in these fields; when unset, or lost because the system recreated the
     * sheet, the buttons just close it.
     */
    private var shareAction: (() -> Unit)? = null
    private var editPlanningAction: (() -> Unit)? = null

    fun setShareAction(shareAction: () -> Unit) {
        this.shareAction = shareAction
    }

    fun setEditPlanningAction(editPlanningAction: () -> Unit) {
        this.editPlanningAction = editPlanningAction
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.TransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_sheet_week_goals_options, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<MaterialButton>(R.id.shareWeekGoal).setSafeOnClickListener {
            // Runs before dismiss, so any navigation the action starts happens while this sheet is
            // still shown.
            shareAction?.invoke()
            dismiss()
        }
        view.findViewById<MaterialButton>(R.id.editPlanning).setSafeOnClickListener {
            editPlanningAction?.invoke()
            dismiss()
        }
    }
}
