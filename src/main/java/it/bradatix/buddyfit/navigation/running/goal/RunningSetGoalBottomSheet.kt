package it.bradatix.buddyfit.navigation.running.goal

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import com.wx.wheelview.adapter.ArrayWheelAdapter
import com.wx.wheelview.widget.WheelView
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.navigation.base.BaseBottomSheet
import it.bradatix.buddyfit.navigation.running.RunningUtil
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

class RunningSetGoalBottomSheet : BaseBottomSheet() {

    /**
     * Called with metres for Distance and seconds for Time, and never with zero.
     */
    var onSetGoal : ((goalType : RunningUtil.GoalType, value : Int) -> Unit)? = null

    /**
     * These are wheel positions. Each wheel list starts at 00, so a position equals the number it
     * shows.
     */
    private var selectedFirstValueWheel = 0
    private var selectedSecondValueWheel = 0
    private var selectedGoalValue = 0

    // max value for km in goal distance
    private val MAX_GOAL_KM = 99

    // max value for tens of metres in goal distance
    private val MAX_GOAL_DM = 99

    // max value for hours in goal time
    private val MAX_GOAL_HOUR = 23

    // max value for minutes in goal time
    private val MAX_GOAL_MINUTE = 59

    /**
     * Must be set before the sheet is shown. It picks the texts and wheel ranges in onViewCreated
     * and the units used by updateGoal on every wheel change.
     */
    var goalType : RunningUtil.GoalType = RunningUtil.GoalType.Distance

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.ExpandableTransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.bottom_sheet_running_set_goal, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Same delayed expansion as in RunningGoalBottomSheet: it forces the sheet fully open once
        // its container exists.
        Handler(Looper.getMainLooper()).postDelayed({
            (dialog?.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet))?.apply {
                BottomSheetBehavior.from(this).state = BottomSheetBehavior.STATE_EXPANDED
            }
        }, 100)

        // Any type other than Distance gets the time texts.
        when(goalType) {
            RunningUtil.GoalType.Distance -> {
                // goalPlaceholder shows the format hint until updateGoal overwrites it with the
                // selected value.
                requireView().findViewById<TextView>(R.id.goalTitle).text = getString(R.string.running_goal_distance)
                requireView().findViewById<TextView>(R.id.goalPlaceholder).text = getString(R.string.running_goal_distance_placeholder)
                requireView().findViewById<TextView>(R.id.goalUnit).text = getString(R.string.running_km)
                requireView().findViewById<TextView>(R.id.goalSubtitle).text = getString(R.string.running_goal_distance_subtitle)
            }

            else -> {
                requireView().findViewById<TextView>(R.id.goalTitle).text = getString(R.string.running_goal_time)
                requireView().findViewById<TextView>(R.id.goalPlaceholder).text = getString(R.string.running_goal_time_placeholder)
                requireView().findViewById<TextView>(R.id.goalUnit).text = getString(R.string.running_goal_time_unit)
                requireView().findViewById<TextView>(R.id.goalSubtitle).text = getString(R.string.running_goal_time_subtitle)
            }
        }

        // handle button go to running listener
        requireView().findViewById<MaterialButton>(R.id.setGoalButton).setSafeOnClickListener {
            // A zero value means no wheel has reported a selection yet or both read 00. In that
            // case the button does nothing, so the listener never receives a zero goal.
            if (selectedGoalValue != 0) goToRunning(goalType, selectedGoalValue)
        }

        setupGoalValuePicker(goalType)
    }

    /**
     * pass the selected goal to the listener and close the sheet
     */
    private fun goToRunning(goalType: RunningUtil.GoalType, value : Int) {
        onSetGoal?.invoke(goalType, value)
        dismiss()
    }

    /**
     * setup the wheel view to set the goal
     */
    private fun setupGoalValuePicker(goalType: RunningUtil.GoalType) {

        // create the style shared by the wheel views
        val style = WheelView.WheelViewStyle()

        // check if context is not null
        context?.let {
            // set the background color
            style.backgroundColor = ContextCompat.getColor(it, R.color.gray2a)

            // set the text line (inactive) color
            style.textColor = ContextCompat.getColor(it, R.color.gray8b)

            // set the selected line color
            style.selectedTextColor = ContextCompat.getColor(it, R.color.primaryRed)

            style.textAlpha = 1F
        }

        // initialize the first wheel view
        requireView().findViewById<WheelView<String>>(R.id.firstWheel)?.let {
            // set the adapter for the wheel view with no wheel skin and selection
            it.wheelAdapter = ArrayWheelAdapter(it.context)
            it.setSkin(WheelView.Skin.None)

            // set wheel view style
            it.setStyle(style)

            // set the listener for when an item is selected
            it.setOnWheelItemSelectedListener(object : WheelView.OnWheelItemSelectedListener<String> {
                override fun onItemSelected(position: Int, mData: String?) {
                    // update the selected value
                    selectedFirstValueWheel = position

                    // refresh the goal
                    updateGoal()
                }
            })

        }

        // initialize the text that represent the unit of distance or time for the first wheel view
        requireView().findViewById<WheelView<String>>(R.id.firstWheelUnit)?.let {
            // set the adapter for the wheel view with no wheel skin and selection
            it.wheelAdapter = ArrayWheelAdapter(it.context)
            it.setSkin(WheelView.Skin.None)

            // set wheel view style
            it.setStyle(style)
        }

        // initialize the second wheel view
        requireView().findViewById<WheelView<String>>(R.id.secondWheel)?.let {
            // set the adapter for the wheel view with no wheel skin and selection
            it.wheelAdapter = ArrayWheelAdapter(it.context)
            it.setSkin(WheelView.Skin.None)

            // set wheel view style
            it.setStyle(style)

            // set the listener for when an item is selected
            it.setOnWheelItemSelectedListener(object : WheelView.OnWheelItemSelectedListener<String> {
                override fun onItemSelected(position: Int, mData: String?) {
                    // update the selected value
                    selectedSecondValueWheel = position

                    // refresh the goal
                    updateGoal()
                }
            })

        }

        // initialize the text that represent the unit of distance or time for the second wheel view
        requireView().findViewById<WheelView<String>>(R.id.secondWheelUnit)?.let {
            // set the adapter for the wheel view with no wheel skin and selection
            it.wheelAdapter = ArrayWheelAdapter(it.context)
            it.setSkin(WheelView.Skin.None)

            // set wheel view style
            it.setStyle(style)
        }

        // create a list of km or hour
        val firstValueWheel = (0..(if (goalType == RunningUtil.GoalType.Distance) MAX_GOAL_KM else MAX_GOAL_HOUR)).map {
            // Two-digit labels, 00 to 99 km or 00 to 23 hours. Index i holds the value i.
            when {
                it.toString().length == 1 -> "0$it"
                else -> it.toString()
            }
        }

        // add the list to the first wheel view
        requireView().findViewById<WheelView<String>>(R.id.firstWheel)?.setWheelData(firstValueWheel)

        // create a list of m or minute
        val secondValueWheel = (0..(if (goalType == RunningUtil.GoalType.Distance) MAX_GOAL_DM else MAX_GOAL_MINUTE)).map {
            // 00 to 99 for tens of metres (0 to 990 m) or 00 to 59 for minutes.
            when {
                it.toString().length == 1 -> "0$it"
                else -> it.toString()
            }
        }

        // add the list to the second wheel view
        requireView().findViewById<WheelView<String>>(R.id.secondWheel)?.setWheelData(secondValueWheel)

        // create a list of km or hour and add it to the first wheel unit view
        val firstUnitValueWheel = listOf(if (goalType == RunningUtil.GoalType.Distance) "km" else getString(R.string.running_goal_time_hour))
        requireView().findViewById<WheelView<String>>(R.id.firstWheelUnit)?.setWheelData(firstUnitValueWheel)

        // create a list of m or minute and add it to the second wheel unit view
        val secondUnitValueWheel = listOf(if (goalType == RunningUtil.GoalType.Distance) "m" else getString(R.string.running_goal_time_minute))
        requireView().findViewById<WheelView<String>>(R.id.secondWheelUnit)?.setWheelData(secondUnitValueWheel)

    }

    /**
     * Rebuilds the shown text and the goal value from the two wheel positions. For distance,
     * positions 5 and 25 show "05.25" and give 5*1000 + 25*10 = 5250 metres. For time, 1 and 30
     * show "01:30" and give 1*3600 + 30*60 = 5400 seconds. The largest values are 99990 metres and
     * 86340 seconds. Any other goal type gives 0, which the set button ignores.
     */
    private fun updateGoal() {
        val separator = if (goalType == RunningUtil.GoalType.Distance) "." else ":"
        // Padded to two digits to match the wheel labels, so 7 becomes 07.
        val firstText = if (selectedFirstValueWheel < 10) "0${selectedFirstValueWheel}" else selectedFirstValueWheel.toString()
        val secondText = if (selectedSecondValueWheel < 10) "0${selectedSecondValueWheel}" else selectedSecondValueWheel.toString()
        val goalText = firstText+separator+secondText

        // update the distance or time selected by the user
        requireView().findViewById<TextView>(R.id.goalPlaceholder).text = goalText

        // compute the goal value for the goal type
        when {

            // the goal is distance :
            // -> the first wheel view refers to km
            // -> the second wheel view refers to tens of metres
            goalType == RunningUtil.GoalType.Distance -> selectedGoalValue = selectedFirstValueWheel*1000 + selectedSecondValueWheel*10
            
            // the goal is time :
            // -> the first wheel view refers to hour -> hour to seconds equivalence is 3600
            // -> the second wheel view refers to minute -> minutes to seconds equivalence is 60
            goalType == RunningUtil.GoalType.Time -> selectedGoalValue = selectedFirstValueWheel*3600 + selectedSecondValueWheel*60

            else -> selectedGoalValue = 0
        }
    }
}
