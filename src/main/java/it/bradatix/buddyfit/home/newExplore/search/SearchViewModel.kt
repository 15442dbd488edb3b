/*
 * Fetches search content from the repository and exposes it in two parts: searchResponse holds the
 * data and searchResponseSuccess signals the outcome. Observers should read searchResponse only
 * after a true value arrives.
 */
package it.bradatix.buddyfit.home.newExplore.search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.models.newExplore.responses.SearchResponse
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class SearchViewModel @Inject constructor(private val repository: Repository) : ViewModel() {

    val searchResponseSuccess = MutableLiveData<Boolean>()

    /**
     * Left unchanged on failure, so it may still hold data from an earlier successful call.
     */
    var searchResponse: SearchResponse? = null

    fun getSearchItems() {
        viewModelScope.launch {
            val result = CoroutineResult.safeApiCall {
                repository.newExplore.getSearchItems()
            }
            if(result is CoroutineResult.Error) {
                searchResponseSuccess.postValue(false)
                return@launch
            }

            // Set before true is posted, so an observer woken by that value sees the new data. A
            // null body still counts as success.
            searchResponse = result.data as SearchResponse?
            searchResponseSuccess.postValue(true)
        }
    }
}
