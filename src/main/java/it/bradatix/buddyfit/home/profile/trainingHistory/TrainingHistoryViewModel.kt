/*
 * Keeps a month-by-month list of workout history responses, loading backward from the current
 * month. loadLastMonthHistory resets the state and fetches the current month plus the total
 * completed-workout count. Each loadPreviousMonth call then steps one calendar month earlier from
 * lastDateLoaded and appends to the same list. totalClasses and loadedClasses decide whether an
 * empty month should trigger a further step back.
 */
package it.bradatix.buddyfit.home.profile.trainingHistory

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel
import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.models.responses.WorkoutHistoryResponse
import it.bradatix.buddyfit.models.running.RideHistory
import it.bradatix.buddyfit.utilities.DateUtil

import java.util.Calendar
import java.util.Date

import javax.inject.Inject

import kotlinx.coroutines.launch

@HiltViewModel
class TrainingHistoryViewModel @Inject constructor(private val repository: Repository) :
    ViewModel() {

    /**
     * Each element is one month's response, newest first.
     */
    val historyResponse = MutableLiveData<MutableList<WorkoutHistoryResponse?>>()
    /**
     * First day of the earliest month requested so far; while it is null, loadPreviousMonth starts
     * from the current month.
     */
    private var lastDateLoaded: Date? = null
    private var totalClasses = 0
    private var loadedClasses = 0

    /**
     * Range runs from the first of this month to tomorrow: on 15 March, start is 1 March and end
     * is 16 March. The day is taken back off before setting the date to 1, so the start stays in
     * the current month even on a month's last day.
     */
    fun loadLastMonthHistory() {
        val endDateCalendar = Calendar.getInstance()
        endDateCalendar.add(Calendar.DATE, 1)
        val endDate = endDateCalendar.time
        val endDateString = DateUtil.dateUTCToDateString(endDate)
        endDateCalendar.add(Calendar.DATE, -1)
        endDateCalendar.set(Calendar.DATE, 1)
        val startDate = endDateCalendar.time
        val startDateString = DateUtil.dateUTCToDateString(startDate)
        lastDateLoaded = startDate
        viewModelScope.launch {
            totalClasses = repository.level.getHistoryCount().body()?.completedWorkouts ?: 0
            repository.level.getHistory(startDateString, endDateString).let {
                loadedClasses = it.body()?.completedWorkouts ?: 0
                historyResponse.postValue(mutableListOf(it.body()))
            }
        }
    }

    fun loadPreviousMonth() {
        when (val date = lastDateLoaded) {
            null -> {
                loadLastMonthHistory()
            }
            else -> {
                // History is loaded back at most six months
                val oldestDate = Calendar.getInstance()
                oldestDate.time = Date()
                oldestDate.add(Calendar.MONTH, -6)
                // Stops once the month start is older than six months ago.
                if (oldestDate.time > date) return
                val cl = Calendar.getInstance()
                cl.time = date
                // From lastDateLoaded 1 March, the end becomes the last day of February and the
                // start 1 February.
                cl.add(Calendar.DATE, -1)
                val endDate = cl.time
                val endDateString = DateUtil.dateUTCToDateString(endDate)
                cl.set(Calendar.DATE, 1)
                val startDate = cl.time
                val startDateString = DateUtil.dateUTCToDateString(startDate)
                // Set before the request finishes, so a second call moves on to the month before
                // rather than repeating this one.
                lastDateLoaded = startDate
                viewModelScope.launch {
                    repository.level.getHistory(startDateString, endDateString).let {
                        // Empty months are skipped, and the search keeps stepping back while fewer
                        // workouts are loaded than the total, bounded by the six-month check.
                        if ((it.body()?.completedWorkouts ?: 0) > 0) {
                            loadedClasses += it.body()?.completedWorkouts ?: 0
                            // Appends to the existing list and reposts that same instance; if no
                            // list has been posted yet, nothing is added.
                            historyResponse.value?.add(it.body())
                            historyResponse.postValue(historyResponse.value)
                        } else {
                            if (loadedClasses < totalClasses) {
                                loadPreviousMonth()
                            }
                        }
                    }
                }
            }
        }
    }

    fun removeRunFromHistory(item: RideHistory?) {
        viewModelScope.launch {
            // A ride without an id skips both the delete and the reload.
            repository.running.deleteRide(item?._id ?: return@launch)
            // Empties the list in place; the reload then posts a new list and resets
            // lastDateLoaded.
            historyResponse.value?.clear()
            loadLastMonthHistory()
        }

    }
}
