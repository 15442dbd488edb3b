/*
 * Holds the user's onboarding choices (goal, equipment list, duration and level) as
 * MutableLiveData, so that fragments sharing this Hilt-injected ViewModel can both write and
 * observe them.
 */
package it.bradatix.buddyfit.home.forYou.onboardingWorkouts

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class OnboardingWorkoutsViewModel @Inject constructor(): ViewModel() {
    val selectedGoal = MutableLiveData<String>()
    val selectedEquipments = MutableLiveData<List<String>>()
    val selectedDuration = MutableLiveData<String>()
    val selectedLevel = MutableLiveData<String>()

}
