/*
 * One request for the user's classes is filtered to the booked ones and posted to a single
 * LiveData.
 */
package it.bradatix.buddyfit.navigation.reminder

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.models.newModels.BuddyfitClass

import javax.inject.Inject

import kotlinx.coroutines.launch

/**
 * The coming classes the user has booked a reminder for. A failed request posts null.
 */
@HiltViewModel
class ReminderListViewModel @Inject constructor(private val repository: Repository) : ViewModel() {

    /**
     * Null means the request failed; an empty list means nothing is booked.
     */
    val bookedWorkouts = MutableLiveData<List<BuddyfitClass>?>()

    fun getBookedWorkouts() {
        viewModelScope.launch {
            // A Success keeps only items whose attributes.isBooked is true. Null items, null
            // attributes and failed conversions are dropped, so three items with one booked post a
            // list of one.
            when (val response = CoroutineResult.safeApiCall { repository.userClass.getClassesCor() }) {
                is CoroutineResult.Success -> bookedWorkouts.postValue(
                    response.data?.data.orEmpty().filter { it?.attributes?.isBooked == true }.mapNotNull { it?.toBuddyfitClass() }
                )
                else -> bookedWorkouts.postValue(null)
            }
        }
    }
}
