/*
 * Fetches the workout search configuration and the search items from the repository inside the
 * ViewModel's scope and reports the outcome through searchResponseSuccess. Both results are stored
 * in the public fields only when both calls succeed, and then true is posted; if either fails,
 * false is posted and the fields keep their earlier values. Observers should read the fields after
 * seeing true.
 */
package it.bradatix.buddyfit.navigation.workouts.search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.models.newExplore.responses.SearchConfResponse
import it.bradatix.buddyfit.models.newExplore.responses.SearchResponse

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.launch

@HiltViewModel
class SearchWorkoutsViewModel @Inject constructor(
    private val repository: Repository
): ViewModel() {

    var searchConfResponse: SearchConfResponse? = null
    var searchItemsResponse: SearchResponse? = null
    val searchResponseSuccess = MutableLiveData<Boolean>()

    fun getSearchItems(){

        viewModelScope.launch {
            
            // The two requests run one after the other, and the items request runs even when this
            // one has already failed.
            val searchConfResponseTmp = CoroutineResult.safeApiCall{ repository.newExplore.getSearchWorkoutsConfs() }
            val searchItemsResponseTmp = CoroutineResult.safeApiCall{ repository.newExplore.getSearchWorkoutsItems() }

            if (searchConfResponseTmp is CoroutineResult.Error) {
                searchResponseSuccess.postValue(false)
                return@launch
            }

            if (searchItemsResponseTmp is CoroutineResult.Error) {
                searchResponseSuccess.postValue(false)
                return@launch
            }

            // Both fields are set before true is posted, so an observer reacting to true finds
            // both results in place.
            searchConfResponse = searchConfResponseTmp.data
            searchItemsResponse = searchItemsResponseTmp.data

            searchResponseSuccess.postValue(true)

        }

    }

}
