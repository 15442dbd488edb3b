/*
 * Loads the mindfulness screen's data from the repository and publishes it through LiveData fields
 * for the UI to observe. Each get method launches one coroutine, wraps a single
 * repository.mindfulness call in CoroutineResult.safeApiCall, and posts either the response data
 * or null to its own field. The methods share no state besides the repository and these fields,
 * and need no call order. getItems does the most work: it turns the explore response into an
 * ordered list of screen sections.
 */
package it.bradatix.buddyfit.navigation.mindfulness

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.models.mindfulness.MindfulnessCategory
import it.bradatix.buddyfit.models.mindfulness.MindfulnessGuide
import it.bradatix.buddyfit.models.mindfulness.MindfulnessTrack
import it.bradatix.buddyfit.models.mindfulness.responses.MindfulnessFilterResponse
import it.bradatix.buddyfit.utilities.DateUtil
import java.util.ArrayList
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@HiltViewModel
class MindfulnessViewModel @Inject constructor(private val repository: Repository) : ViewModel() {
    /**
     * Holds the ordered sections built by getItems, or null when the explore call returns an
     * Error.
     */
    val items = MutableLiveData<List<MindfulnessFragment.MindfulnessItem>>()
    /**
     * Gets the same minutesFilters list that getItems puts into the TimeFilter section.
     */
    val durationFilters = MutableLiveData<List<Int>>()
    val selectedGuide = MutableLiveData<MindfulnessGuide>()
    val selectedTracks = MutableLiveData<List<MindfulnessTrack>>()
    val startPlayerFromTrackAtPosition = MutableLiveData<Int>()
    val selectedCategory = MutableLiveData<MindfulnessCategory>()
    val moodSuggestedGuides = MutableLiveData<List<MindfulnessGuide>>()
    val mindfulnessFilter = MutableLiveData<MindfulnessFilterResponse>()
    val allGuides = MutableLiveData<List<MindfulnessGuide>>()

    /**
     * Posts from a background coroutine, so it uses postValue rather than setValue. Any result
     * other than Error counts as usable, even if its data is null.
     */
    fun getItems() {
        GlobalScope.launch {
            when (val response = CoroutineResult.safeApiCall { repository.mindfulness.mindfulnessExploreItems() }) {
                is CoroutineResult.Error -> {
                    items.postValue(null)
                }
                else -> {
                    val data = response.data
                    val list = ArrayList<MindfulnessFragment.MindfulnessItem>()
                    // The highlighted guide always comes first, even when the featured guide is
                    // null.
                    list.add(MindfulnessFragment.MindfulnessItem.HighlightedGuide(data?.featuredGuide))

                    // The daily mood box is shown until a mood has been entered today
                    val scanDate = repository.preferences.lastInsertedMoodDate
                    // Any stored value other than today's formatted date shows the box, including
                    // a missing date.
                    if (scanDate != DateUtil.dateUTCToDateString(Date())) {
                        list.add(MindfulnessFragment.MindfulnessItem.DailyMood())
                    }

                    // The four guide rows are added only when non-empty. Example: if only
                    // newGuides has entries and a mood was entered today, the list is
                    // HighlightedGuide, NewGuides, TimeFilter, CategoryFilter, MotivationalBox.
                    if (data?.followedGuides?.isNotEmpty() == true) {
                        list.add(MindfulnessFragment.MindfulnessItem.FollowedGuides(data?.followedGuides))
                    }
                    if (data?.suggestedGuides?.isNotEmpty() == true) {
                        list.add(MindfulnessFragment.MindfulnessItem.SuggestedGuides(data?.suggestedGuides))
                    }

                    if (data?.newGuides?.isNotEmpty() == true) {
                        list.add(MindfulnessFragment.MindfulnessItem.NewGuides(data?.newGuides))
                    }
                    if (data?.sleepingStories?.isNotEmpty() == true) {
                        list.add(MindfulnessFragment.MindfulnessItem.SleepingStories(data?.sleepingStories))
                    }
                    // These last three sections are always added, in this order, even when data is
                    // null.
                    list.add(
                        MindfulnessFragment.MindfulnessItem.TimeFilter(
                            data?.minutesFilters
                        )
                    )
                    list.add(
                        MindfulnessFragment.MindfulnessItem.CategoryFilter(
                            data?.categoriesFilters
                        )
                    )
                    list.add(
                        MindfulnessFragment.MindfulnessItem.MotivationalBox(
                            data?.motivationalStatement,
                            data?.motivationalPictureUrl
                        )
                    )

                    durationFilters.postValue(data?.minutesFilters)
                    items.postValue(list)
                }
            }
        }

    }

    /**
     * Only a Success result posts the guide. Every other result posts null, so observers must
     * treat null as a failed load.
     */
    fun getGuide(idGuide: String) {
        viewModelScope.launch {
            when (val response = CoroutineResult.safeApiCall { repository.mindfulness.getGuide(idGuide) }) {
                is CoroutineResult.Success -> {
                    selectedGuide.postValue(response.data)
                }
                else -> {
                    selectedGuide.postValue(null)
                }
            }
        }
    }

    /**
     * Follows the same rule as getGuide: Success posts the category, and anything else posts null.
     */
    fun getCategory(categoryKey: String) {
        viewModelScope.launch {
            when (val response = CoroutineResult.safeApiCall { repository.mindfulness.getCategory(categoryKey) }) {
                is CoroutineResult.Success -> {
                    selectedCategory.postValue(response.data)
                }
                else -> {
                    selectedCategory.postValue(null)
                }
            }
        }
    }

    fun getSuggestedGuides() {
        viewModelScope.launch {
            when (val response = CoroutineResult.safeApiCall { repository.mindfulness.getSuggestedGuides() }) {
                is CoroutineResult.Success -> {
                    // The useful list is nested one level inside the response data, so it is
                    // unwrapped here. A missing body becomes null.
                    moodSuggestedGuides.postValue(response.data?.data)
                }
                else -> {
                    moodSuggestedGuides.postValue(null)
                }
            }
        }
    }

    /**
     * Unlike getGuide, only an Error posts null. Any other result posts its data, which may itself
     * be null.
     */
    fun getMindfulnessFilter() {
        GlobalScope.launch {
            when (val response = CoroutineResult.safeApiCall { repository.mindfulness.mindfulnessFilters() }) {
                is CoroutineResult.Error -> {
                    mindfulnessFilter.postValue(null)
                }
                else -> {
                    mindfulnessFilter.postValue(response.data)
                }
            }
        }
    }

    fun getAllGuides() {
        GlobalScope.launch {
            // Uses the same Error-only check as getMindfulnessFilter, and unwraps the nested list
            // the way getSuggestedGuides does.
            when (val response = CoroutineResult.safeApiCall { repository.mindfulness.getGuides() }) {
                is CoroutineResult.Error -> {
                    allGuides.postValue(null)
                }
                else -> {
                    allGuides.postValue(response.data?.data)
                }
            }
        }
    }
}
