/*
 * Shows a bottom sheet where the user picks a day, hour and five-minute slot for a replay reminder
 * on a UserClass and sends it through the user class repository. onViewCreated seeds the picked
 * values and wires the buttons, updateWheelRanges rebuilds the three wheels' lists from the
 * current time and the replay's end date, and showPicker styles the wheels and feeds each
 * selection back into the state fields. The day and hour listeners call updateWheelRanges again,
 * so the hour and minute lists narrow as choices change. Saving or deleting runs in lifecycleScope
 * and closes the sheet only when the call succeeds.
 */
package it.bradatix.buddyfit.navigation.workouts.workout.setReminder

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.google.android.material.button.MaterialButton
import com.wx.wheelview.adapter.ArrayWheelAdapter
import com.wx.wheelview.widget.WheelView

import dagger.hilt.android.AndroidEntryPoint

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.models.TrackingEvent.Companion.Reminder
import it.bradatix.buddyfit.models.UserClass
import it.bradatix.buddyfit.models.requests.ReplayBookingRequest
import it.bradatix.buddyfit.utilities.DateUtil
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

import java.util.Calendar
import java.util.Date

import kotlinx.coroutines.launch

@AndroidEntryPoint(BaseBottomSheetDialogFragment::class)
class SetReminderBottomSheet(
    var userClass: UserClass? = null
) : Hilt_SetReminderBottomSheet() {
    /**
     * Picked values that setReminder reads: selectedDay is a day offset (0 today, 1 tomorrow),
     * selectedHour is 0-23 and selectedMinute is a minute value rather than a wheel index.
     */
    private var selectedDay: Int = 0
    private var selectedHour: Int = 0
    private var selectedMinute: Int = 0
    /**
     * Shared scratch calendar that onViewCreated and updateWheelRanges both overwrite, so it holds
     * no state between calls.
     */
    private val calendar: Calendar = Calendar.getInstance()
    /**
     * Called by onDismiss after the dialog closes, however it was closed.
     */
    var onDismiss: (() -> Unit)? = null
    /**
     * Values of the first entries in the hour and minute lists, used to turn a wheel position back
     * into an hour or minute step.
     */
    private var hourStartIndex = 0
    private var minuteStartIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            STYLE_NORMAL,
            R.style.TransparentBottomSheetDialogTheme
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.bottom_sheet_reminder, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A non-null replayBookedAt means a reminder already exists, so the buttons become update
        // and delete, and saving replaces the booking.
        val isBooked = userClass?.attributes?.replayBookedAt != null

        // Set initial date and time picker to next 15 minutes
        calendar.time = Date()
        calendar.add(Calendar.MINUTE, 15)
        // Worked example: at 10:07 this gives day 0, hour 10 and minute 22.
        selectedDay = 0
        selectedHour = calendar.get(Calendar.HOUR_OF_DAY)
        selectedMinute = calendar.get(Calendar.MINUTE)

        if (isBooked) {
            requireView().findViewById<MaterialButton>(R.id.reminderButton)?.text =
                resources.getString(R.string.reminder_update)
            requireView().findViewById<MaterialButton>(R.id.cancelButton)?.text =
                resources.getString(R.string.reminder_delete)
        }

        // The values are read when the click happens, so any wheel changes made after setup are
        // sent.
        requireView().findViewById<MaterialButton>(R.id.reminderButton)?.setSafeOnClickListener {
            setReminder(userClass?._id, selectedDay, selectedHour, selectedMinute, isBooked)
        }

        requireView().findViewById<MaterialButton>(R.id.cancelButton)?.setSafeOnClickListener {
            removeReminder(userClass?._id)
        }

        // The ranges are built from the state seeded above, then showPicker styles the wheels and
        // adds their listeners.
        updateWheelRanges()

        showPicker()
    }

    private fun setReminder(userClassId: String?, day: Int, hour: Int, minute: Int, isBooked: Boolean) {
        repository?.userClass?.let { userClassRepository ->
            lifecycleScope.launch {

                // For an existing booking the old one is deleted first. The new booking is then
                // set whether or not that delete worked.
                if (isBooked) {
                    val deleteResult = CoroutineResult.safeApiCall {
                        userClassRepository.deleteReplayBooking(
                            userClassId
                        )
                    }
                    if (deleteResult is CoroutineResult.Success) {
                        setEvent(
                            Reminder.deleteReminder(
                                userClass?._id ?: "",
                                DateUtil.getHourMinuteUTCStringFromDate(Date())
                            )
                        )
                    }
                }

                // Convert the selected date and time to a Date object
                val selectedDate = Calendar.getInstance()
                // Worked example: day 1, hour 9, minute 30 gives tomorrow at 09:30:00 in the
                // device's time zone. Only the date moves by the offset; hour and minute are set
                // outright.
                selectedDate.add(Calendar.DAY_OF_MONTH, day)
                selectedDate.set(Calendar.HOUR_OF_DAY, hour)
                selectedDate.set(Calendar.MINUTE, minute)
                selectedDate.set(Calendar.SECOND, 0)

                val setResult = CoroutineResult.safeApiCall {
                    userClassRepository.setReplayBooking(
                        userClassId,
                        ReplayBookingRequest(
                            DateUtil.dateTimeUTCToDateTimeString(selectedDate.time)
                        )
                    )
                }
                // The sheet stays open when the call fails, or when the repository is null and
                // nothing is sent.
                if (setResult is CoroutineResult.Success) {
                    setEvent(
                        Reminder.setReminder(
                            userClass?._id ?: "",
                            DateUtil.getHourMinuteUTCStringFromDate(Date())
                        )
                    )
                    dismiss()
                }
            }
        }
    }

    /**
     * Deletes the booking even if none was found when the sheet opened; it closes the sheet only
     * on success.
     */
    private fun removeReminder(userClassId: String?) {
        repository?.userClass?.let { userClassRepository ->
            lifecycleScope.launch {
                val deleteResult = CoroutineResult.safeApiCall {
                    userClassRepository.deleteReplayBooking(
                        userClassId
                    )
                }
                if (deleteResult is CoroutineResult.Success) {
                    setEvent(
                        Reminder.deleteReminder(
                            userClass?._id ?: "",
                            DateUtil.getHourMinuteUTCStringFromDate(Date())
                        )
                    )
                    dismiss()
                }
            }
        }
    }

    private fun showPicker() {
        val style = WheelView.WheelViewStyle()
        // With no context the style keeps its defaults, but it is still applied to the wheels.
        context?.let {
            style.apply {
                backgroundColor = ContextCompat.getColor(it, R.color.gray2a)
                textColor = ContextCompat.getColor(it, R.color.gray8b)
                selectedTextColor = ContextCompat.getColor(it, R.color.white)
                textAlpha = 1f
            }
        }

        // Day picker
        requireView().findViewById<WheelView<String>>(R.id.dayPicker)?.apply {
            setWheelAdapter(ArrayWheelAdapter(context))
            setSkin(WheelView.Skin.None)
            setStyle(style)
            // A new day resets the hour to the top of the list and rebuilds the ranges, because
            // the first allowed hour differs between today and tomorrow.
            setOnWheelItemSelectedListener { position, _ ->
                selectedDay = position
                selectedHour = 0

                // Si assicura che non possano essere settati orari precedenti a 15 minuti rispetto all'orario corrente
                updateWheelRanges()
                requireView().findViewById<WheelView<String>>(R.id.hourPicker)
                    ?.smoothScrollToPosition(selectedHour)
            }
        }

        // Hour picker
        requireView().findViewById<WheelView<String>>(R.id.hourPicker)?.apply {
            setWheelAdapter(ArrayWheelAdapter(context))
            setSkin(WheelView.Skin.None)
            setStyle(style)
            // Worked example: if the list starts at hour 10 (hourStartIndex 10), position 3 gives
            // hour 13. Changing the hour resets the minute and rebuilds the minute range.
            setOnWheelItemSelectedListener { position, _ ->
                selectedHour = position + hourStartIndex
                selectedMinute = 0

                updateWheelRanges()
                requireView().findViewById<WheelView<String>>(R.id.minutePicker)
                    ?.smoothScrollToPosition(selectedMinute)
            }
        }

        // Minute picker
        requireView().findViewById<WheelView<String>>(R.id.minutePicker)?.apply {
            setWheelAdapter(ArrayWheelAdapter(context))
            setSkin(WheelView.Skin.None)
            setStyle(style)
            // Worked example: if the list starts at 25 (minuteStartIndex 5), position 2 gives (2 +
            // 5) * 5 = 35.
            setOnWheelItemSelectedListener { position, _ ->
                selectedMinute = (position + minuteStartIndex) * 5
            }
        }
    }

    private fun updateWheelRanges() {
        // Ottiene la data di scadenza del replay
        val endsReplayDate: Date = userClass?.attributes?.endsReplayDate ?: return

        val today = DateUtil.isToday(endsReplayDate)
        val tomorrow = DateUtil.isTomorrow(endsReplayDate)

        // Only today is offered when the replay ends today. Otherwise both today and tomorrow are
        // listed, even if the replay ends later.
        val daysString: List<String?> = if (today) {
            listOf(context?.getString(R.string.oggi))
        } else {
            listOf(
                context?.getString(R.string.oggi),
                context?.getString(R.string.tomorrow)
            )
        }

        // Imposta l'orario attuale più 15 minuti, il primo orario selezionabile
        calendar.time = Date()
        calendar.add(Calendar.MINUTE, 15)
        // Round up to the next five-minute step so no earlier minute is offered.
        calendar.add(Calendar.MINUTE, (5 - calendar.get(Calendar.MINUTE) % 5) % 5)

        // Norma il valore iniziale dell'array delle ore in base alla scelta del giorno
        hourStartIndex = 0
        // Hours before the earliest allowed one are cut only for today; tomorrow starts at 00.
        val hourStart = if (selectedDay == 0) {
            calendar.get(Calendar.HOUR_OF_DAY).also { hourStartIndex = it }
        } else {
            0
        }

        // Norma il valore iniziale dell'array dei minuti in base alla scelta del giorno e delle ore
        minuteStartIndex = 0
        // Minutes are cut only when both wheels show their first entry, meaning today and the
        // earliest hour. At 10:25 this gives index 5, so the list starts at "25".
        val minuteStart =
            if (requireView().findViewById<WheelView<String>>(R.id.dayPicker)?.currentPosition == 0
                && requireView().findViewById<WheelView<String>>(R.id.hourPicker)?.currentPosition == 0
            ) {
                (calendar.get(Calendar.MINUTE) / 5).also {
                    minuteStartIndex = it
                }
            } else {
                0
            }

        // Norma il valore finale dell'array delle ore in base alla data di scadenza del replay.
        // Solo in caso di scadenza oggi oppure di selezione di domani con scadenza domani tiene in considerazione
        // la data di scadenza nella decisione del limite superiore dell'array delle ore
        calendar.time = endsReplayDate
        // The last allowed time is 15 minutes before the replay ends. For example, an end at 18:40
        // gives 18:25, so hourEnd is 18.
        calendar.add(Calendar.MINUTE, -15)
        val hourEnd = if (today || (selectedDay == 1 && tomorrow)) {
            calendar.get(Calendar.HOUR_OF_DAY)
        } else {
            23
        }

        // Hours are zero-padded to two digits, so 7 becomes "07".
        val hourString: List<String> = (hourStart..hourEnd).map {
            if (it.toString().length == 1) {
                "0${it}"
            } else {
                it.toString()
            }
        }

        // Norma il valore finale dell'array dei minuti in base alla data di scadenza del replay.
        // Solo se la scadenza limita le ore e sono selezionati l'ultimo giorno e l'ultima ora tiene in considerazione
        // la data di scadenza nella decisione del limite superiore dell'array dei minuti
        val minuteEnd = if ((today || (selectedDay == 1 && tomorrow)) &&
            requireView().findViewById<WheelView<String>>(R.id.dayPicker)?.currentPosition == daysString.size - 1
            && requireView().findViewById<WheelView<String>>(R.id.hourPicker)?.currentPosition == hourString.size - 1
        ) {
            calendar.get(Calendar.MINUTE) / 5
        } else {
            11
        }

        val minuteString: List<String> = (minuteStart..minuteEnd).map {
            // Each index is a five-minute step, so index 1 becomes "05" and index 0 becomes "00".
            val value = it * 5
            if (value.toString().length == 1) {
                "0${value}"
            } else {
                value.toString()
            }
        }

        // Notify the adapter that the data has changed
        requireView().findViewById<WheelView<String>>(R.id.dayPicker)?.setWheelData(daysString)
        requireView().findViewById<WheelView<String>>(R.id.hourPicker)?.setWheelData(hourString)
        requireView().findViewById<WheelView<String>>(R.id.minutePicker)?.setWheelData(minuteString)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the base class has handled the dismissal.
        onDismiss?.invoke()
    }
}
