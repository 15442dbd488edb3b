/*
 * Loads one category and that category's classes for a screen, running each request in
 * viewModelScope and publishing the outcome through LiveData. getCategory records the id that
 * getClassesForDay later filters on, so getClassesForDay posts null unless getCategory was called
 * first with a non-null id. A failed request posts null to the matching LiveData.
 */
package it.bradatix.buddyfit.navigation.category

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.models.LiveFilters
import it.bradatix.buddyfit.models.UserClass
import it.bradatix.buddyfit.models.newModels.BuddyfitClass
import it.bradatix.buddyfit.models.responses.ApiNewBody
import it.bradatix.buddyfit.models.responses.CategoryResponse
import it.bradatix.buddyfit.utilities.DateUtil
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class CategoryViewModel @Inject constructor(val repository: Repository ): ViewModel() {

    /**
     * Set synchronously before the request launches, so getClassesForDay can use it while the
     * category is still loading.
     */
    private var categoryId: String? = null

    /**
     * Null means the request failed; postValue lets the coroutine publish the result.
     */
    val category = MutableLiveData<CategoryResponse?>()
    fun getCategory(id: String?){
        categoryId = id
        viewModelScope.launch {
            when (val res = CoroutineResult.safeApiCall { repository.explore.getCategory(id.orEmpty())}) {
                is CoroutineResult.Success -> {
                    category.postValue(res.data as CategoryResponse?)
                }
                is CoroutineResult.Error -> {
                    category.postValue(null)
                }
            }
        }
    }

    val classesForDay = MutableLiveData<Map<String, MutableList<BuddyfitClass>>?>()

    fun getClassesForDay() {
        // With no category to filter by, observers get null, the same signal as a failed request.
        if (categoryId == null) {
            classesForDay.postValue(null)
            return
        }
        val liveFilters = LiveFilters()
        liveFilters.categories = listOf(categoryId!!)
        viewModelScope.launch {
            when (val res = CoroutineResult.safeApiCall {
                repository.userClass.getClassesCor(
                    liveFilters = liveFilters
                )
            }) {
                is CoroutineResult.Success -> {
                    // A null list leaves the map empty, so observers can tell "no classes" (empty
                    // map) from "failed" (null).
                    val classesList = (res.data as ApiNewBody<*>?)?.data as List<UserClass?>?
                    // Group the category's classes by their start day
                    val classes = mutableMapOf<String, MutableList<BuddyfitClass>>()
                    classesList?.forEach { userClass->
                        val itemDay = userClass?.attributes?.startsDate?.let {
                            DateUtil.dateUTCToDateString(it)
                        } ?: return@forEach
                        val buddyfitClass = userClass.toBuddyfitClass() ?: return@forEach
                        // Classes sharing a day keep response order, e.g. two Monday classes give
                        // one key holding a list of two.
                        if (classes[itemDay] == null) {
                            classes[itemDay] = mutableListOf()
                        }
                        classes[itemDay]?.add(buddyfitClass)
                    }
                    classesForDay.postValue(classes)
                }
                is CoroutineResult.Error -> {
                    classesForDay.postValue(null)
                }
            }
        }
    }

}
