/*
 * Shows a two-week strip of days and, below it, the workout classes for the chosen day, which it
 * fetches through WorkoutsCalendarViewModel. onViewCreated builds the strip, sets the selection to
 * today if none exists yet, and observes the view model's classes to switch between an empty view
 * and the list. onResume then marks the selected day and requests that day's classes. A tap on a
 * day rewrites selectedDate and runs the same selection path again. The live filters held on the
 * repository set the filter button's label and are cleared when the fragment is destroyed.
 */
package it.bradatix.buddyfit.navigation.workouts.calendar

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import dagger.hilt.android.AndroidEntryPoint
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.ClassCalendarDay
import it.bradatix.buddyfit.models.TrackingEvent
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.navigation.streaming.tracking.TrackingUtil
import it.bradatix.buddyfit.navigation.workouts.calendar.onboarding.WorkoutsCalendarOnboardingBottomSheet
import it.bradatix.buddyfit.navigation.workouts.calendar.view.EmptyCalendarView
import it.bradatix.buddyfit.utilities.DateUtil
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.layouts.calendar.CalendarDayView
import it.bradatix.buddyfit.utilities.layouts.calendar.CalendarView
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

@AndroidEntryPoint(BaseFragment::class)
class WorkoutsCalendarFragment : Hilt_WorkoutsCalendarFragment(R.layout.fragment_workouts_calendar) {

    private val workoutsCalendarViewModel: WorkoutsCalendarViewModel by viewModels()
    /**
     * setupCalendar fills this list and selectDayInCalendar changes each entry's state. The
     * CalendarView is laid out from it once and is redrawn with refreshLayout after the states
     * change.
     */
    private val classCalendarDays = ArrayList<ClassCalendarDay>()

    /**
     * Holds a string from DateUtil.dateUTCToDateString and is matched against each day by string
     * equality. It is a fragment field, so a selection made before the view is rebuilt survives
     * the null check in onViewCreated.
     */
    private var selectedDate: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setStatusBarColor(R.color.primary)
        setNavigationBarColor(R.color.gray19)
        requireView().findViewById<MaterialButton>(R.id.back)?.setSafeOnClickListener {
            onBackPressed()
        }
        requireView().findViewById<MaterialButton>(R.id.goToOnboarding).setSafeOnClickListener {
            showOnboarding()
        }

        setupCalendar()
        if (selectedDate == null) {
            selectedDate = DateUtil.dateUTCToDateString(Date())
        }
        // The list and the empty view both stay hidden until the first result arrives, while
        // loadClasses shows the progress overlay.
        requireView().findViewById<EmptyCalendarView>(R.id.emptyView).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.workoutsRv).visibility = View.GONE

        // The adapter starts empty and is filled through setItems by the observer. Tapping a card
        // opens the workout as a non-replay and tracks it as coming from the live calendar.
        requireView().findViewById<RecyclerView>(R.id.workoutsRv).adapter = WorkoutsCalendarAdapter(
            emptyList(),
            onCardClick = {
                goToWorkout(
                    it,
                    replay = false,
                    from = TrackingUtil.WorkoutSelectedFrom.LiveCalendar
                )
            }
        )
        requireView().findViewById<RecyclerView>(R.id.workoutsRv).layoutManager = LinearLayoutManager(context)

        workoutsCalendarViewModel.classes.observe(viewLifecycleOwner) { classes ->
            requireView().findViewById<FrameLayout>(R.id.progress).visibility = View.GONE

            // A missing repository or missing filters counts as 0. The label is chosen from this
            // count: 0 or less gives the plain text, 1 gives the singular text, and 3 gives the
            // plural text with "3".
            val activeFilter = repository?.core?.liveFilters?.activeFilter() ?: 0
            when {
                activeFilter <= 0 -> requireView().findViewById<MaterialButton>(R.id.filterButton).text = resources.getString(R.string.workouts_calendar_filter)
                activeFilter == 1 -> requireView().findViewById<MaterialButton>(R.id.filterButton).text = resources.getString(R.string.workouts_calendar_filter_active)
                else -> requireView().findViewById<MaterialButton>(R.id.filterButton).text = resources.getString(
                    R.string.workouts_calendar_filter_actives,
                    activeFilter.toString()
                )
            }

            // A null result and an empty result both show the empty view.
            if (classes.isNullOrEmpty()) {
                requireView().findViewById<EmptyCalendarView>(R.id.emptyView).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.workoutsRv).visibility = View.GONE
            } else {
                requireView().findViewById<EmptyCalendarView>(R.id.emptyView).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.workoutsRv).visibility = View.VISIBLE
                (requireView().findViewById<RecyclerView>(R.id.workoutsRv).adapter as WorkoutsCalendarAdapter).setItems(classes)
            }
        }

        requireView().findViewById<MaterialButton>(R.id.filterButton).setSafeOnClickListener {
            goToFilterFragment()
        }
    }

    override fun onResume() {
        super.onResume()
        // onViewCreated has already set selectedDate by this point, so this branch normally runs,
        // and it also ends in loadClasses.
        if (selectedDate != null) {
            selectDayInCalendar()
        } else {
            loadClasses()
        }
    }

    private fun setupCalendar() {
        classCalendarDays.clear()
        // Fourteen consecutive days starting from today
        val calendar = Calendar.getInstance()
        // Each pass stores calendar.time and then moves forward one day, so day i is today plus (i
        // - 1). For example, i = 14 is today plus 13. The first entry keeps the current time of
        // day rather than midnight.
        for (i in 1..14) {
            val classCalendarDay = ClassCalendarDay()
            classCalendarDay.date = calendar.time
            classCalendarDay.enrolled = false
            classCalendarDay.state = CalendarDayView.Companion.State.DESELECTED
            classCalendarDays.add(classCalendarDay)
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }

        requireView().findViewById<CalendarView>(R.id.calendarView)?.setOnClick { date, _ ->
            selectedDate = DateUtil.dateUTCToDateString(date)
            selectDayInCalendar()
        }
        requireView().findViewById<CalendarView>(R.id.calendarView)?.layout(classCalendarDays)
    }

    private fun selectDayInCalendar() {
        // Every day is reset first, so at most the days whose string equals selectedDate end up
        // selected. If none match, nothing is highlighted, but classes are still requested.
        classCalendarDays.forEach {
            it.state = CalendarDayView.Companion.State.DESELECTED
            if (DateUtil.dateUTCToDateString(it.date) == selectedDate) {
                it.state = CalendarDayView.Companion.State.SELECTED
            }
        }
        requireView().findViewById<CalendarView>(R.id.calendarView).refreshLayout()
        loadClasses()
    }

    private fun loadClasses() {
        requireView().findViewById<FrameLayout>(R.id.progress).visibility = View.VISIBLE
        workoutsCalendarViewModel.getClasses(selectedDate)
    }

    private fun goToFilterFragment() {
        // The tracking event is recorded before navigating.
        setEvent(TrackingEvent.Companion.Live.filter_workouts)
        navController?.navigate(R.id.action_workoutsCalendarFragment_to_filterFragment)
    }

    private fun showOnboarding() {
        val bottomSheet = WorkoutsCalendarOnboardingBottomSheet()
        // The sheet is only shown while isInForeground returns true. Otherwise the instance is
        // simply discarded.
        if (isInForeground())
            bottomSheet.show(childFragmentManager, "WorkoutsCalendarOnboardingBottomSheet")
    }

    override fun onDestroy() {
        super.onDestroy()
        // After this, a later instance reads the filter count as 0 through the null fallback in
        // the observer.
        repository?.core?.liveFilters = null
    }
}
