/*
 * Loads the explore screen content and publishes it through newExploreItems each time
 * getExploreItems is called. The repository call runs in viewModelScope. A CoroutineResult.Error
 * posts null; otherwise a fixed-order list of seven home items is posted, five of them filled from
 * the response.
 */
package it.bradatix.buddyfit.home.newExplore

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import it.bradatix.buddyfit.home.HomeItem
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.models.newExplore.responses.NewExploreResponse
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class NewExploreViewModel @Inject constructor(private val repository: Repository) : ViewModel() {

    /**
     * Holds null after a failed load and the built list after a success; it has no value until the
     * first load finishes.
     */
    val newExploreItems = MutableLiveData<List<HomeItem>?>()

    fun getExploreItems() {
        viewModelScope.launch {
            val result = CoroutineResult.safeApiCall {
                repository.newExplore.newExploreItems()
            }
            if(result is CoroutineResult.Error) {
                newExploreItems.postValue(null)
                return@launch
            }

            // A new list is built on each call, so the add order here is the display order. The
            // search bar and macro categories are added even when the response body is null.
            val exploreList = arrayListOf<HomeItem>()
            exploreList.add(HomeItem.NewExploreItem.SearchBar())
            exploreList.add(HomeItem.NewExploreItem.MacroCategories())

            // The cast accepts a null body, in which case every section below receives null
            // instead of the load being treated as failed.
            val resultData = result.data as NewExploreResponse?

            exploreList.add(HomeItem.NewExploreItem.Contest(resultData?.newContent?.contests))
            exploreList.add(HomeItem.NewExploreItem.WeeklyChallenge(resultData?.newContent?.weeklyChallenge))
            exploreList.add(HomeItem.NewExploreItem.CompanyContents(resultData?.newContent?.companyClasses))
            exploreList.add(HomeItem.NewExploreItem.ForYouContents(resultData?.suggestedClasses))
            // NewContents takes the whole newContent object, which also feeds the contest, weekly
            // challenge and company sections above.
            exploreList.add(HomeItem.NewExploreItem.NewContents(resultData?.newContent))

            newExploreItems.postValue(exploreList)
        }
    }
}
