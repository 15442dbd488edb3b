/*
 * Holds a loading screen while the choices stored in the activity-scoped view model are sent to
 * the explore repository. The timer and the request each record their outcome in the flags and
 * then call proceedIfDone. Whichever of the two finishes last triggers navigation: forward to the
 * results screen on success, or back on failure.
 */
package it.bradatix.buddyfit.home.forYou.onboardingWorkouts

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import dagger.hilt.android.AndroidEntryPoint
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.models.requests.OnboardingWorkoutsRequest
import it.bradatix.buddyfit.navigation.base.BaseFragment
import kotlinx.coroutines.launch

@AndroidEntryPoint(BaseFragment::class)
class OnboardingWorkoutsLoadingFragment : Hilt_OnboardingWorkoutsLoadingFragment(R.layout.fragment_onboarding_workouts_loading) {
    /**
     * Only one of success and failed is ever set. Both stay false while the request is in flight.
     */
    private var success: Boolean = false
    private var failed: Boolean = false
    private var delayElapsed: Boolean = false
    private val model: OnboardingWorkoutsViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The screen is shown for at least 5 s; a request that finishes later proceeds when it completes.
        Handler(Looper.getMainLooper()).postDelayed({
            delayElapsed = true
            proceedIfDone()
        }, 5000)
        sendOnboardingWorkouts()
    }

    private fun sendOnboardingWorkouts() {
        // Without a repository nothing is sent and the request counts as failed.
        val exploreRepository = repository?.explore ?: run {
            failed = true
            return
        }
        viewLifecycleOwner.lifecycleScope.launch {
            val goals = listOf(model.selectedGoal.value)
            val equipments = model.selectedEquipments.value
            val duration = listOf(model.selectedDuration.value)
            val levels = listOf(model.selectedLevel.value)
            val request = OnboardingWorkoutsRequest(goals, equipments, duration, levels)
            val result = CoroutineResult.safeApiCall { exploreRepository.sendOnboardingWorkouts(request) }
            // Any result other than Success counts as a failure and sends the user back.
            if (result is CoroutineResult.Success) {
                success = true
            } else {
                failed = true
            }
            proceedIfDone()
        }
    }

    /**
     * For example, a success at 2 s returns here without acting, and the timer then navigates at 5
     * s. A failure at 8 s finds the delay already elapsed and pops back at once.
     */
    private fun proceedIfDone() {
        if (!delayElapsed) return
        if (success) {
            navController?.navigate(R.id.action_onboardingLoadingFragment_to_onboardingWorkoutsResultsFragment)
        } else if (failed) {
            navController?.popBackStack()
        }
    }

}
