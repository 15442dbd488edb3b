/*
 * Fetches workout classes and search configuration through the repository, then builds the ordered
 * list of sections for the workouts screen. getItems makes both calls off the main thread and, if
 * either fails, posts null to responseSuccess and stops. On success it replaces workoutsItem and
 * only then posts true, so observers should read workoutsItem when responseSuccess changes.
 */
package it.bradatix.buddyfit.navigation.workouts

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.models.newExplore.responses.SearchConfResponse
import it.bradatix.buddyfit.models.newExplore.responses.WorkoutsResponse
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class WorkoutsViewModel @Inject constructor(val repository: Repository) : ViewModel() {

    /**
     * Carries the outcome of getItems: true after workoutsItem is refreshed and null after a
     * failed call; this code never posts false.
     */
    val responseSuccess = MutableLiveData<Boolean>()
    /**
     * Keeps the last built section list, which stays unchanged when a load fails.
     */
    var workoutsItem = listOf<WorkoutsFragment.WorkoutsItem>()


    /**
     * Loads workouts and search configuration and builds the list of sections to show
     */
    fun getItems() {
        viewModelScope.launch {
            var workoutsResult : WorkoutsResponse? = null
            var searchConfResult : SearchConfResponse? = null
            // The two calls run one after the other on Dispatchers.Default, and the block yields
            // true when either result is an Error.
            val failed = withContext(Dispatchers.Default) {
                val responseWorkouts = CoroutineResult.safeApiCall { repository.newExplore.getWorkoutsClasses() }

                val responseSearchConf = CoroutineResult.safeApiCall { repository.newExplore.getSearchWorkoutsConfs() }

                if (responseWorkouts is CoroutineResult.Error) {
                    // postValue is needed because this runs off the main thread; if both calls
                    // fail, null is posted twice.
                    responseSuccess.postValue(null)
                }

                if (responseSearchConf is CoroutineResult.Error) {
                    responseSuccess.postValue(null)
                }

                workoutsResult =  responseWorkouts.data
                searchConfResult = responseSearchConf.data
                responseWorkouts is CoroutineResult.Error || responseSearchConf is CoroutineResult.Error
            }
            if (failed) return@launch


            //fill data structure

            val workoutsItemTemp = mutableListOf<WorkoutsFragment.WorkoutsItem>()

            //insert initial values
            workoutsItemTemp.add(WorkoutsFragment.WorkoutsItem.QuickFilters())
            //Saved workouts
            val saved = repository.preferences.getWorkoutsSavedData()?.workoutsSaved
            // Saved workouts get a section only when the stored list exists and has at least one
            // entry.
            if (!saved.isNullOrEmpty()){
                workoutsItemTemp.add(WorkoutsFragment.WorkoutsItem.SavedWorkouts(saved))
            }



            //Weekly challenges
            workoutsResult?.weeklyChallenge?.let {
                // Each later section is added only when its data is non-null, always in this order
                // after QuickFilters and saved workouts.
                workoutsItemTemp.add(WorkoutsFragment.WorkoutsItem.WeeklyChallenge(it))
            }

            //Top Weekly workouts
            workoutsResult?.classesOfTheWeek?.let { listResutl ->
                listResutl.forEachIndexed { index, workout ->
                    workout?.weekPosition = index+1
                }
                // Each non-null workout has first been given a 1-based rank, so the item at index
                // 0 gets weekPosition 1 and the item at index 2 gets 3.
                workoutsItemTemp.add(WorkoutsFragment.WorkoutsItem.TopWeeklyWorkouts(listResutl))
            }

            //Workout sections
            workoutsResult?.replayClasses?.let {
                workoutsItemTemp.add(WorkoutsFragment.WorkoutsItem.WorkoutSections(it))
            }


            //Search Workouts Configuration - categories
            searchConfResult?.categories?.let{
                workoutsItemTemp.add(WorkoutsFragment.WorkoutsItem.WorkoutsCategories(it))
            }


            //Trainers
            workoutsResult?.trainers?.let{
                workoutsItemTemp.add(WorkoutsFragment.WorkoutsItem.Trainers(it))
            }



            // This is assigned before true is posted, so an observer reacting to responseSuccess
            // reads the new list.
            workoutsItem = workoutsItemTemp


            responseSuccess.postValue(true)
        }
    }



}
