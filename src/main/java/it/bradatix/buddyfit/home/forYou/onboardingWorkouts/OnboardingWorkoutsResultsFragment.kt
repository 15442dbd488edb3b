/*
 * Shows suggested programs and workouts fetched from the for-you repository at the end of
 * onboarding. onViewCreated wires the close button and then starts the fetch. getSuggestions runs
 * a safe API call and passes a successful result to loadSuggestions. loadSuggestions hides each
 * list when it is empty, or else fills it with click handlers that navigate and log a tracking
 * event. The progress spinner turns on when the fetch starts and turns off on each path the code
 * handles: no repository, a failed call, or a loaded result.
 */
package it.bradatix.buddyfit.home.forYou.onboardingWorkouts

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.models.TrackingEvent
import it.bradatix.buddyfit.models.responses.WorkoutsOnboardingSuggestionResponse
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.navigation.streaming.tracking.TrackingUtil
import it.bradatix.buddyfit.utilities.carousel.MiniCardListView
import it.bradatix.buddyfit.utilities.carousel.ProgramCardListView
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import kotlinx.coroutines.launch

class OnboardingWorkoutsResultsFragment: BaseFragment(R.layout.fragment_onboarding_workouts_results) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<MaterialButton>(R.id.close).setSafeOnClickListener {
            onBackPressed()
        }
        getSuggestions()
    }

    private fun getSuggestions(){
        setShowProgressSpinner(true)
        // If repository or its forYou is null, the elvis branch turns the spinner off, so it does
        // not stay on when no request is made.
        repository?.forYou?.let { it ->
            viewLifecycleOwner.lifecycleScope.launch {
                    // The coroutine runs in the view lifecycle scope, so it is cancelled when the
                    // view is destroyed, and the requireView calls in loadSuggestions only run
                    // while a view exists.
                    val result = CoroutineResult.safeApiCall {
                    it.getSuggestions()
                }
                if (result is CoroutineResult.Success) {
                    loadSuggestions(result.data)
                } else {
                    // Any result other than Success only stops the spinner, and both lists keep
                    // the visibility set in the layout.
                    setShowProgressSpinner(false)
                }

            }
        } ?: setShowProgressSpinner(false)
    }

    private fun loadSuggestions(response: WorkoutsOnboardingSuggestionResponse?){
        // The spinner is stopped before the null check, so a null response still clears it and
        // leaves both lists as laid out.
        setShowProgressSpinner(false)
        response?.let {
            // Programs and classes are checked separately: with no programs and two classes, the
            // program list is hidden and the workout list is shown.
            if(it.programs.isNullOrEmpty()){
                requireView().findViewById<ProgramCardListView>(R.id.suggestedPrograms).visibility = View.GONE
            } else {
                requireView().findViewById<ProgramCardListView>(R.id.suggestedPrograms).visibility = View.VISIBLE
                requireView().findViewById<ProgramCardListView>(R.id.suggestedPrograms)
                    .title(getString(R.string.fragment_explore_onboarding_finish_programs_for_you))
                    .programs(response.programs)
                    .onClickProgram { slug, isFree ->
                        goToProgram(slug, isFree)
                        // The tracking event is logged after navigation is requested, using the
                        // same slug as the clicked card.
                        setEvent(TrackingEvent.Companion.Onboarding.onboardingProgram(slug))

                    }
                    .build()
            }
            if(it.classes.isNullOrEmpty()){
                requireView().findViewById<MiniCardListView>(R.id.suggestedWorkouts).visibility = View.GONE
            } else {
                requireView().findViewById<MiniCardListView>(R.id.suggestedWorkouts).visibility = View.VISIBLE
                requireView().findViewById<MiniCardListView>(R.id.suggestedWorkouts)
                    .title(getString(R.string.fragment_explore_onboarding_finish_workouts_for_you))
                    .workouts(response.classes)
                    .onClickWorkout { slug, isFree ->
                        goToWorkout(slug, isFree, TrackingUtil.WorkoutSelectedFrom.Onboarding)
                        // The same slug drives both the navigation and the onboarding class event.
                        setEvent(TrackingEvent.Companion.Onboarding.onboardingClass(slug))
                    }
                    .build()
            }

        }
    }


}
