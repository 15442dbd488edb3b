/*
 * Shows a bottom sheet with a one-month mood calendar, the month's totals of check-ins and
 * sessions, and an average mood. The navigation buttons move dateToShow by a month, step the month
 * view and currentMonthIndex, and then call updateViewsAndGetData. That method sets button
 * visibility and the title, and asks MoodViewModel for that month's daily activities. Results come
 * back through the calendarDailyActivities observer, which fills the counters and the calendar and
 * hides the spinner. A single Calendar instance is reused as scratch space, so each use first
 * resets its time.
 */
package it.bradatix.buddyfit.home.profile.mood.calendar

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.viewModels
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import dagger.hilt.android.AndroidEntryPoint
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.home.profile.mood.MoodUtil
import it.bradatix.buddyfit.home.profile.mood.calendar.view.CalendarMoodMonthView
import it.bradatix.buddyfit.models.mindfulness.MindfulnessDailyActivity
import it.bradatix.buddyfit.navigation.base.BaseBottomSheet
import it.bradatix.buddyfit.navigation.mood.MoodViewModel
import it.bradatix.buddyfit.utilities.extensions.capitalizeWords
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@AndroidEntryPoint(BaseBottomSheet::class)
class MoodCalendarBottomSheet : Hilt_MoodCalendarBottomSheet() {

    /**
     * Month offset from the month shown at opening; each previous tap subtracts one and each next
     * tap adds one.
     */
    private var currentMonthIndex: Int = 0
    /**
     * With the limit at 0, next is hidden whenever the starting month is shown, so the sheet never
     * moves past it.
     */
    private var maxNextMonthIndex: Int = 0
    /**
     * Three previous taps from the start reach this value and hide the previous button.
     */
    private val maxPreviousMonthIndex = -3 // ONLY 3

    private val moodViewModel by viewModels<MoodViewModel>()
    private var dateToShow = Date()
    /**
     * Shared scratch calendar; updateViewsAndGetData sets it to a fixed launch date, so each
     * caller assigns dateToShow to it before adding months.
     */
    private var calendar = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.TransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.bottom_sheet_mood_calendar, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Expand the sheet fully once the dialog is laid out
        Handler(Looper.getMainLooper()).postDelayed({
            val bottomSheet =
                dialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            bottomSheet?.let {
                BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_EXPANDED
            }
        }, 100)

        // The month view is set up with the first day of the starting month.
        calendar.time = dateToShow
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        val fromDate = calendar.time

        requireView().findViewById<CalendarMoodMonthView>(R.id.calendarMood).setupMonth(fromDate)

        // Runs on each new value; a null list leaves the old numbers in place and the spinner
        // visible.
        moodViewModel.calendarDailyActivities.observe(viewLifecycleOwner) { dailyActivities ->
            dailyActivities?.let {

                requireView().findViewById<AppCompatTextView>(R.id.checkInNumber).text =
                    MindfulnessDailyActivity.totalCheckIns(it).toString()

                requireView().findViewById<AppCompatTextView>(R.id.sessionNumber).text =
                    MindfulnessDailyActivity.totalSessions(it).toString()

                val avgMoodSmileAndText =
                    MoodUtil.getAverageMoodValue(it.map { dailyActivity -> dailyActivity?.mood })
                // The pair holds string resource ids for the emoji and the label; with no average,
                // a default emoji and a dash are shown.
                if (avgMoodSmileAndText != null) {
                    requireView().findViewById<AppCompatTextView>(R.id.moodSmile).text =
                        resources.getString(avgMoodSmileAndText.first)

                    requireView().findViewById<AppCompatTextView>(R.id.moodText).text =
                        resources.getString(avgMoodSmileAndText.second)
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.moodSmile).text =
                        resources.getString(R.string.meditation_meditate_emoji)
                    requireView().findViewById<AppCompatTextView>(R.id.moodText).text = "-"
                }

                requireView().findViewById<CalendarMoodMonthView>(R.id.calendarMood)
                    .addActivities(it)
                setShowProgressSpinner(false)
            }
        }

        val previousMonthButton = requireView().findViewById<MaterialButton>(
            R.id.previousMonth
        )
        // Order matters: dateToShow and the month view move first, then the index, because
        // updateViewsAndGetData reads both to set the buttons and the title.
        previousMonthButton.setSafeOnClickListener {
            calendar.time = dateToShow
            calendar.add(Calendar.MONTH, -1)
            dateToShow = calendar.time

            requireView().findViewById<CalendarMoodMonthView>(R.id.calendarMood).previousMonth()

            currentMonthIndex--

            updateViewsAndGetData()

        }
        val nextMonthButton = requireView().findViewById<MaterialButton>(
            R.id.nextMonth
        )
        nextMonthButton.setSafeOnClickListener {
            calendar.time = dateToShow
            calendar.add(Calendar.MONTH, 1)
            dateToShow = calendar.time

            requireView().findViewById<CalendarMoodMonthView>(R.id.calendarMood).nextMonth()

            currentMonthIndex++

            updateViewsAndGetData()
        }

        updateViewsAndGetData()
    }

    private fun updateViewsAndGetData(){

        setShowProgressSpinner(true)

        requireView().findViewById<MaterialButton>(
            R.id.previousMonth
        ).visibility = View.VISIBLE
        requireView().findViewById<MaterialButton>(
            R.id.nextMonth
        ).visibility = View.VISIBLE
        // Calendar months are zero-based; this overwrites the shared calendar, so it is reset from
        // dateToShow before the month range is computed.
        calendar.set(2022, 2, 1, 0, 0, 0)
        val mindfulnessLaunchDate = calendar.time

        // Previous hides at three months back or once the shown date falls before the launch date.
        if (currentMonthIndex == maxPreviousMonthIndex || dateToShow.before(
                mindfulnessLaunchDate
            )
        ) {
            requireView().findViewById<MaterialButton>(
                R.id.previousMonth
            ).visibility = View.INVISIBLE

        }
        if (currentMonthIndex == maxNextMonthIndex) {
            requireView().findViewById<MaterialButton>(
                R.id.nextMonth
            ).visibility = View.INVISIBLE
        }

        requireView().findViewById<AppCompatTextView>(
            R.id.month
        ).text = SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(
            dateToShow
        ).capitalizeWords()

        // The last day is the first of the month plus one month minus one day; for a 30-day month,
        // the 1st becomes the 1st of the next month, then the 30th.
        calendar.time = dateToShow
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        val firstDateOfDateToShowMonth = calendar.time
        calendar.add(Calendar.MONTH, 1)
        calendar.add(Calendar.DAY_OF_YEAR, -1)
        val lastDateOfDateToShowMonth = calendar.time

        // Both bounds go out as yyyy-MM-dd strings; the answer arrives through the
        // calendarDailyActivities observer above.
        val specialFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val fromDate =
            specialFormat.format(firstDateOfDateToShowMonth)
        val toDate =
            specialFormat.format(lastDateOfDateToShowMonth)

        moodViewModel.getMindfulnessDailyActivities(fromDate, toDate)
    }

}
