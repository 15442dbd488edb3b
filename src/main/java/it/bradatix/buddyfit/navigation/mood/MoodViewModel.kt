/*
 * Loads the mindfulness mood data that the mood screens observe. Each loader starts a coroutine on
 * the default dispatcher and wraps the repository call in CoroutineResult.safeApiCall. It then
 * posts the outcome into a private MutableLiveData, which is exposed read-only. A failed call
 * posts null, so observers see null both before any load and after a failure.
 */
package it.bradatix.buddyfit.navigation.mood

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.models.mindfulness.MindfulnessDailyActivity
import it.bradatix.buddyfit.models.mindfulness.responses.MindfulnessFeelingResponse
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@HiltViewModel
class MoodViewModel @Inject constructor(
    private val repository: Repository
) : ViewModel()
{
    /**
     * Holds the feeling configuration; null means no fetch has succeeded yet or the last one
     * failed.
     */
    private val _moodConf = MutableLiveData<MindfulnessFeelingResponse?>()
    val moodConf: LiveData<MindfulnessFeelingResponse?> = _moodConf

    private val _calendarDailyActivities = MutableLiveData<List<MindfulnessDailyActivity>?>()
    val calendarDailyActivities: LiveData<List<MindfulnessDailyActivity>?> = _calendarDailyActivities

    fun getMoodConf() {
        // The block runs on Dispatchers.Default, off the main thread, so results must go through
        // postValue rather than setValue.
        viewModelScope.launch(Dispatchers.Default) {
            val res = CoroutineResult.safeApiCall { repository.mindfulness.getFeelingConf() }
            when (res) {
                is CoroutineResult.Success -> {
                    _moodConf.postValue(res.data)
                }
                else -> {
                    // Any result other than Success clears the value instead of keeping an earlier
                    // configuration.
                    _moodConf.postValue(null)
                }
            }
        }
    }

    @Suppress("unused")
    fun getMindfulnessDailyActivities(since: String, until: String) {
        viewModelScope.launch(Dispatchers.Default) {
            // since and until are passed to the repository unchanged, so their expected format is
            // set there.
            val res = CoroutineResult.safeApiCall { repository.mindfulness.getDailyActivities(since, until) }
            when (res) {
                is CoroutineResult.Success -> {
                    _calendarDailyActivities.postValue(res.data)
                }
                else -> {
                    _calendarDailyActivities.postValue(null)
                }
            }
        }
    }
}
