package it.bradatix.buddyfit.navigation.workouts.workout

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.models.UserClass
import it.bradatix.buddyfit.models.WorkoutReviews

import javax.inject.Inject

import kotlinx.coroutines.launch

/**
 * Loads the class of the detail screen: a replay through replays/{id}, a live class through
 * classes/{id}. A failed load gives null.
 */
@HiltViewModel
class WorkoutViewModel @Inject constructor(private val repository: Repository) : ViewModel() {

    val userClass = MutableLiveData<UserClass?>()

    /** The class's reviews; the API serves none for classes, so nothing is posted here. */
    val reviews = MutableLiveData<WorkoutReviews?>()

    fun getClass(id: String?, isReplay: Boolean) {
        viewModelScope.launch {
            val result = CoroutineResult.safeApiCall {
                if (isReplay) repository.userClass.getReplayCor(id) else repository.userClass.getClassCor(id)
            }
            userClass.postValue(result.data)
        }
    }
}
