/*
 * Loads one day's classes for the workouts calendar through the repository and publishes them in
 * classes. Each getClasses call is stamped with a counter and runs the network call in
 * viewModelScope. Only the newest call's outcome is posted: a failure posts null, while a reply
 * without data posts an empty list.
 */
package it.bradatix.buddyfit.navigation.workouts.calendar

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.models.newModels.BuddyfitClass
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class WorkoutsCalendarViewModel @Inject constructor(private val repository: Repository) : ViewModel() {

    /**
     * Null means the last request failed, and an empty list means it succeeded with nothing to
     * show. Single entries are null where the raw items were null.
     */
    val classes = MutableLiveData<List<BuddyfitClass?>>()

    private var classesRequest = 0

    fun getClasses(dateSelected: String? = null) {
        // Read before launching, so the reply matches the filters in force when the day was
        // picked.
        val liveFilters = repository.core.liveFilters
        // Only the latest request answers: an earlier day's late reply (the screen loads on view
        // creation and again on resume) doesn't replace the day chosen since.
        val request = ++classesRequest
        viewModelScope.launch {
            val response = CoroutineResult.safeApiCall { repository.userClass.getClassesCor(dateSelected, liveFilters = liveFilters) }
            if (request != classesRequest) return@launch
            when (response) {
                is CoroutineResult.Error -> {
                    classes.postValue(null)
                }
                else -> {
                    val list = response.data?.data
                    val bClasses = list?.map {
                        return@map it?.toBuddyfitClass()
                    } ?: emptyList()
                    classes.postValue(bClasses)
                }
            }
        }
    }

}
