/*
 * Lets the user choose between a distance and a time running goal, then opens a
 * RunningSetGoalBottomSheet as a child to pick the amount. When the child reports a goal, this
 * sheet passes the type and value on through its own onSetGoal and then dismisses itself. Cancel
 * dismisses it without calling the callback.
 */
package it.bradatix.buddyfit.navigation.running.goal

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.navigation.base.BaseBottomSheet
import it.bradatix.buddyfit.navigation.running.RunningUtil
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

class RunningGoalBottomSheet : BaseBottomSheet() {

    /**
     * Set by the caller before the user confirms, or the chosen goal is dropped. The value is in
     * metres for Distance (km*1000 + tens*10, e.g. 5 and 20 give 5200) and in seconds for Time,
     * and it is never 0.
     */
    var onSetGoal : ((goalType : RunningUtil.GoalType, value : Int) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.ExpandableTransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.bottom_sheet_running_goal, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs 100 ms later on the main thread. The safe calls make it do nothing if the dialog or
        // its bottom sheet frame is missing then.
        Handler(Looper.getMainLooper()).postDelayed({
            (dialog?.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet))?.apply {
                BottomSheetBehavior.from(this).state = BottomSheetBehavior.STATE_EXPANDED
            }
        }, 100)

        // handle button cancel goal click
        requireView().findViewById<MaterialButton>(R.id.cancelButton).setSafeOnClickListener {
            dismiss()
        }

        // handle button go to running distance goal listener
        requireView().findViewById<CardView>(R.id.setDistanceGoal).setSafeOnClickListener {
            showSetGoalBottomSheet(RunningUtil.GoalType.Distance)
        }

        // handle button go to running time goal listener
        requireView().findViewById<CardView>(R.id.setTimeGoal).setSafeOnClickListener {
            showSetGoalBottomSheet(RunningUtil.GoalType.Time)
        }
    }

    /**
     * set distance or time goal
     * @param goalType -> distance or time
     */
    private fun showSetGoalBottomSheet(goalType: RunningUtil.GoalType) {
        val runningSetGoalBottomSheet = RunningSetGoalBottomSheet()
        runningSetGoalBottomSheet.goalType = goalType
        // Runs the caller's callback first, then closes this sheet too. The child sheet closes
        // itself.
        runningSetGoalBottomSheet.onSetGoal = { goalType, value ->
            onSetGoal?.invoke(goalType, value)
            dismiss()
        }
        runningSetGoalBottomSheet.show(childFragmentManager, "RunningSetGoalBottomSheet")
    }

}
