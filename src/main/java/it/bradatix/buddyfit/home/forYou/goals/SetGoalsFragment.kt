/*
 * Runs a two-step form. In step one the user picks how many days per week to train from a
 * swipeable carousel of 1 to 7. In step two they tap exactly that many weekdays, and both choices
 * are then sent to the repository. The fields currentStep, currentDaysNumber and selectedDays
 * carry state between the steps, while the back and continue buttons move currentStep between 1
 * and 2 and swap the visible layout. Entering step two clears the weekday picks and disables
 * continue until the count matches. A successful send logs a tracking event and leaves the screen;
 * any other result leaves it open.
 */
package it.bradatix.buddyfit.home.forYou.goals

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.LinearProgressIndicator

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.models.TrackingEvent
import it.bradatix.buddyfit.models.newExplore.requests.ForYouPlannerPreferencesRequest
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

import kotlinx.android.synthetic.main.fragment_set_goals.*
import kotlinx.coroutines.launch

import kotlin.math.abs

class SetGoalsFragment : BaseFragment(R.layout.fragment_set_goals) {

    /**
     * Holds only 1 or 2; the back and continue handlers branch on it.
     */
    private var currentStep = 1
    private var totalSteps = 2
    /**
     * Days per week picked in step one; step two requires exactly this many weekdays.
     */
    private var currentDaysNumber = 1
    /**
     * Weekday numbers picked in step two, with Monday as 1 and Sunday as 7; cleared each time step
     * two is shown.
     */
    private val selectedDays: MutableList<Int> = mutableListOf()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // On step two, back returns to step one instead of leaving the screen; the picked weekdays
        // stay until step two is shown again and clears them.
        back.setSafeOnClickListener {
            if (currentStep == 2) {
                currentStep = 1
                updateStepLabel()
                showStepOne()
            } else {
                onBackPressed()
            }
        }
        // With max 100 and progress set to currentStep * 50, step 1 fills half the bar and step 2
        // fills all of it.
        stepBar.max = 100
        updateStepLabel()

        // Page index i shows i + 1 days, so index 0 is 1 day and index 6 is 7 days.
        val days = mutableListOf(1, 2, 3, 4, 5, 6, 7)
        viewPager.adapter = DaysAdapter(days)
        viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        viewPager.offscreenPageLimit = 1
        if (viewPager != null) {
            // Neighbouring pages are pulled in, shrunk and faded around the selected one
            viewPager.setPageTransformer { page, position ->
                page.translationX = -(700) * position
                // Position is 0 for the centred page and 1 or -1 for its neighbours; at position 1
                // a page is shifted 700 px left, scaled to 0.75 and given alpha 0.25.
                page.scaleY = 1f - (abs(position) * 0.25f)
                page.scaleX = 1f - (abs(position) * 0.25f)
                page.alpha = 1f - abs(position) + 0.25f
            }
        }
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Maps the selected page back to its day count, so swiping also changes how many
                // weekdays step two will require.
                currentDaysNumber = days[position]
                updateDayLabel()
            }
        })
        // Starts on 3 days: setCurrentItem without animation selects index 2, and the label is
        // also set directly here.
        currentDaysNumber = 3
        viewPager.setCurrentItem(currentDaysNumber - 1, false)
        updateDayLabel()

        continueButton.setSafeOnClickListener {
            if (currentStep == 1) {
                currentStep = 2
                updateStepLabel()
                showStepTwo()
            } else {
                // Reached only from step two, where continue is enabled only once selectedDays
                // holds exactly currentDaysNumber entries.
                val request = ForYouPlannerPreferencesRequest(
                    currentDaysNumber,
                    selectedDays
                )
                viewLifecycleOwner.lifecycleScope.launch {
                    // Without a repository the coroutine ends and nothing is sent.
                    val repository = repository ?: return@launch
                    val response = CoroutineResult.safeApiCall { repository.forYou.sendPlanning(request) }
                    // Only Success logs the forYouSchedule event and closes the screen; any other
                    // result is ignored and the form stays open.
                    when(response) {
                        is CoroutineResult.Success -> {
                            setEvent(TrackingEvent.Companion.ForYou.forYouSchedule)
                            onBackPressed()
                        }
                        else -> {}
                    }
                }
            }
        }

        // The layout starts on step one.
        showStepOne()
    }

    /**
     * Picks the title and subtitle strings for 1 to 7 days; any other count sets both texts to
     * null.
     */
    private fun updateDayLabel() {
        val daysTitle: String?
        val daysSubtitle: String?

        when(currentDaysNumber) {
            1 -> {
                daysTitle = getString(R.string.set_goals_1_days_title)
                daysSubtitle = getString(R.string.set_goals_1_days_subtitle)
            }
            2 -> {
                daysTitle = getString(R.string.set_goals_2_days_title)
                daysSubtitle = getString(R.string.set_goals_2_days_subtitle)
            }
            3 -> {
                daysTitle = getString(R.string.set_goals_3_days_title)
                daysSubtitle = getString(R.string.set_goals_3_days_subtitle)
            }
            4 -> {
                daysTitle = getString(R.string.set_goals_4_days_title)
                daysSubtitle = getString(R.string.set_goals_4_days_subtitle)
            }
            5 -> {
                daysTitle = getString(R.string.set_goals_5_days_title)
                daysSubtitle = getString(R.string.set_goals_5_days_subtitle)
            }
            6 -> {
                daysTitle = getString(R.string.set_goals_6_days_title)
                daysSubtitle = getString(R.string.set_goals_6_days_subtitle)
            }
            7 -> {
                daysTitle = getString(R.string.set_goals_7_days_title)
                daysSubtitle = getString(R.string.set_goals_7_days_subtitle)
            }
            else -> {
                daysTitle = null
                daysSubtitle = null
            }
        }

        // If the fragment has no activity, the labels are not updated.
        activity?.runOnUiThread {
            selectedDaysTitle.text = daysTitle
            selectedDaysSubtitle.text = daysSubtitle
        }
    }

    private fun updateStepLabel() {
        stepBar.progress = currentStep * 50
        stepText.text = getString(
            R.string.set_goals_step,
            currentStep,
            totalSteps
        )
    }

    private fun showStepOne() {
        stepOneLayout.isVisible = true
        stepTwoLayout.isVisible = false
    }

    private fun showStepTwo() {
        stepOneLayout.isVisible = false
        stepTwoLayout.isVisible = true
        // Starts disabled because selectedDays is cleared just below and stays short of
        // currentDaysNumber until the user picks enough days.
        continueButton.isEnabled = false
        selectedDaysNumber.text = currentDaysNumber.toString()

        selectedDays.clear()
        // Each weekday view gets its label and its number from 1 to 7, and its callback passes
        // that same view to manageDay.
        monday.with(getString(R.string.mood_day_mon), 1) { v, selected ->
            manageDay(monday, v, selected)
        }
        tuesday.with(getString(R.string.mood_day_tue), 2) { v, selected ->
            manageDay(tuesday, v, selected)
        }
        wednesday.with(getString(R.string.mood_day_wed), 3) { v, selected ->
            manageDay(wednesday, v, selected)
        }
        thursday.with(getString(R.string.mood_day_thu), 4) { v, selected ->
            manageDay(thursday, v, selected)
        }
        friday.with(getString(R.string.mood_day_fri), 5) { v, selected ->
            manageDay(friday, v, selected)
        }
        saturday.with(getString(R.string.mood_day_sat), 6) { v, selected ->
            manageDay(saturday, v, selected)
        }
        sunday.with(getString(R.string.mood_day_sun), 7) { v, selected ->
            manageDay(sunday, v, selected)
        }
    }

    /**
     * A tap reported as selected removes v and deselects the view. An unselected tap adds v only
     * while fewer than currentDaysNumber days are chosen. For example, with 3 days and 1, 3 and 5
     * chosen, tapping 6 changes nothing, and continue is enabled only while exactly 3 are chosen.
     */
    private fun manageDay(day: CalendarDayView, v: Int, selected: Boolean) {
        if (selected) {
            selectedDays.remove(v)
            day.selectDay(false)
        } else {
            if (selectedDays.size < currentDaysNumber) {
                selectedDays.add(v)
                day.selectDay(true)
            }
        }
        continueButton.isEnabled = selectedDays.size == currentDaysNumber
    }

    override fun onDestroy() {
        viewPager?.unregisterOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {})
        super.onDestroy()
    }
}
