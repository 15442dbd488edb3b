/*
 * Shows a bottom sheet where the user picks today or tomorrow, an hour and a five-minute step for
 * a running reminder, then sends that time and closes on success. onViewCreated seeds the
 * selection from now plus 15 minutes, wires the buttons, fills the wheels through
 * updateWheelRanges, then showPicker styles them and attaches listeners. The listeners,
 * updateWheelRanges and setReminder share the calendar, selected* and *StartIndex fields. Each
 * listener stores its choice, resets the finer choice and rebuilds the ranges.
 */
package it.bradatix.buddyfit.navigation.running.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.wx.wheelview.adapter.ArrayWheelAdapter
import com.wx.wheelview.widget.WheelView
import dagger.hilt.android.AndroidEntryPoint
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.models.running.requests.RunningNotificationRequest
import it.bradatix.buddyfit.navigation.base.BaseBottomSheet
import it.bradatix.buddyfit.utilities.DateUtil
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.launch

@AndroidEntryPoint(BaseBottomSheet::class)
class RunningReminderBottomSheet : Hilt_RunningReminderBottomSheet() {

    /**
     * updateWheelRanges resets this to now plus 15 minutes, rounded up to five, and setReminder
     * reads it as the base date, so it holds the time of the last rebuild.
     */
    private val calendar = Calendar.getInstance()
    /**
     * 0 is today and 1 is tomorrow, matching the dayPicker position.
     */
    private var selectedDay = 0
    /**
     * Holds a 24-hour value, not a wheel position.
     */
    private var selectedHour = 0
    private var selectedMinute = 0
    /**
     * Holds the first hour on the hour wheel. For example, if the range starts at 15, position 2
     * means 17.
     */
    private var hourStartIndex = 0
    /**
     * Counts five-minute steps, not minutes. A value of 3 makes the wheel start at 15.
     */
    private var minuteStartIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the dialog is built.
        setStyle(
            STYLE_NORMAL,
            R.style.TransparentBottomSheetDialogTheme
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_reminder, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val now = Date()
        calendar.time = now
        // Defaults are taken before rounding. At 10:52 they become hour 11 and minute 7 until a
        // minute item is chosen.
        calendar.add(Calendar.MINUTE, 15)

        selectedDay = 0
        selectedHour = calendar.get(Calendar.HOUR_OF_DAY)
        selectedMinute = calendar.get(Calendar.MINUTE)

        requireView().findViewById<AppCompatTextView>(R.id.reminderTitle).text = resources.getString(R.string.running_plan_your_run_title)
        requireView().findViewById<AppCompatTextView>(R.id.headerText).text = resources.getString(R.string.running_plan_your_run_subtitle)

        // Sends whatever the selection fields hold, so the defaults apply if no wheel was moved.
        requireView().findViewById<MaterialButton>(R.id.reminderButton)?.setSafeOnClickListener {
            setReminder(selectedDay, selectedHour, selectedMinute)
        }

        requireView().findViewById<MaterialButton>(R.id.cancelButton)?.setSafeOnClickListener {
            dismiss()
        }

        updateWheelRanges()
        showPicker()
    }

    private fun setReminder(dayDelta: Int, hour: Int, minute: Int) {
        // If repository or running is null, nothing is sent and the sheet stays open.
        repository?.running?.let { appTracking ->
            lifecycleScope.launch {
                val reminderTime = Calendar.getInstance().apply {
                    // Day offset is applied to the date the wheels were built from (now plus 15
                    // minutes) before hour and minute are set, so 0 means that day and 1 the next,
                    // with month rollover left to Calendar.
                    time = calendar.time
                    add(Calendar.DATE, dayDelta)
                    set(Calendar.HOUR_OF_DAY, hour)
                    set(Calendar.MINUTE, minute)
                    set(Calendar.SECOND, 0)
                }

                // DateUtil formats the chosen time into the request. Only a Success result
                // dismisses, so on any other result the sheet stays open.
                val result = CoroutineResult.safeApiCall { appTracking.setRunningNotification(RunningNotificationRequest(DateUtil.dateTimeUTCToDateTimeString(reminderTime.time))) }
                if (result is CoroutineResult.Success) {
                    dismiss()
                }
            }
        }
    }

    private fun showPicker() {
        val style = WheelView.WheelViewStyle().apply {
            context?.let { ctx ->
                backgroundColor = ContextCompat.getColor(ctx, R.color.gray2a)
                textColor = ContextCompat.getColor(ctx, R.color.gray8b)
                selectedTextColor = ContextCompat.getColor(ctx, R.color.white)
                textAlpha = 1f
            }

        }

        requireView().findViewById<WheelView<String>>(R.id.dayPicker)?.apply {
            setWheelAdapter(ArrayWheelAdapter(context))
            setSkin(WheelView.Skin.None)
            setStyle(style)
            // The hour range is rebuilt for the new day, and the hour wheel is scrolled back to
            // its first item.
            setOnWheelItemSelectedListener { index, item ->
                selectedDay = index
                selectedHour = 0
                updateWheelRanges()
                requireView().findViewById<WheelView<String>>(R.id.hourPicker)?.smoothScrollToPosition(selectedHour)
            }
        }

        requireView().findViewById<WheelView<String>>(R.id.hourPicker)?.apply {
            setWheelAdapter(ArrayWheelAdapter(context))
            setSkin(WheelView.Skin.None)
            setStyle(style)
            // Adds the range start back to the position. With a start of 15, index 2 gives hour
            // 17.
            setOnWheelItemSelectedListener { index, item ->
                selectedHour = index + hourStartIndex
                selectedMinute = 0
                updateWheelRanges()
                requireView().findViewById<WheelView<String>>(R.id.minutePicker)?.smoothScrollToPosition(selectedMinute)
            }
        }

        requireView().findViewById<WheelView<String>>(R.id.minutePicker)?.apply {
            setWheelAdapter(ArrayWheelAdapter(context))
            setSkin(WheelView.Skin.None)
            setStyle(style)
            // With minuteStartIndex 3, index 2 gives (2+3)*5 = 25.
            setOnWheelItemSelectedListener { index, item ->
                selectedMinute = (index + minuteStartIndex) * 5
            }
        }
    }

    private fun updateWheelRanges() {
        // Has two entries, so positions 0 and 1 match selectedDay and days.size - 1 is tomorrow.
        val days = listOf(context?.getString(R.string.oggi), context?.getString(R.string.tomorrow))

        // Reads the clock on every call, so the ranges follow the moment a wheel moved.
        calendar.time = Date()
        calendar.add(Calendar.MINUTE, 15)
        // Round up to the next five-minute step so no earlier minute is offered.
        calendar.add(Calendar.MINUTE, (5 - calendar.get(Calendar.MINUTE) % 5) % 5)

        hourStartIndex = 0
        // Today starts at the rounded hour and tomorrow at 00. At 10:52 the rounded time is 11:10,
        // giving hours 11..23 and hourStartIndex 11.
        val startHour = if (selectedDay == 0) {
            calendar.get(Calendar.HOUR_OF_DAY).also { hourStartIndex = it }
        } else {
            0
        }

        minuteStartIndex = 0
        // Trims minutes only when both the day and hour wheels sit at their first position. With
        // 11:10, startMin is 2, so the wheel runs from 10 to 55.
        val startMin = if(requireView().findViewById<WheelView<String>>(R.id.dayPicker)?.currentPosition == 0
            && requireView().findViewById<WheelView<String>>(R.id.hourPicker)?.currentPosition == 0) {
            (calendar.get(Calendar.MINUTE) / 5).also { minuteStartIndex = it } // 0,1,2,3,...,11
        } else {
            0
        }

        val hours = (startHour..23).map { it.toString().padStart(2, '0') }
        // On tomorrow's last hour the wheel stops at the rounded minute step. A rounded minute of
        // 10 gives endMin 2, so that hour offers 00 to 10.
        val endMin = if(
            requireView().findViewById<WheelView<String>>(R.id.dayPicker)?.currentPosition == days.size - 1
            && requireView().findViewById<WheelView<String>>(R.id.hourPicker)?.currentPosition == hours.size - 1
            ) {
            calendar.get(Calendar.MINUTE) / 5
        } else {
            11
        }

        // Each step is multiplied by five and zero-padded, so 0..11 gives 00 to 55.
        val minutes = (startMin..endMin).map { (it * 5).toString().padStart(2, '0') }

        // All three wheels get fresh data on every call, including the day list, which never
        // changes.
        requireView().findViewById<WheelView<String>>(R.id.dayPicker)?.setWheelData(days)
        requireView().findViewById<WheelView<String>>(R.id.hourPicker)?.setWheelData(hours)
        requireView().findViewById<WheelView<String>>(R.id.minutePicker)?.setWheelData(minutes)
    }
}
