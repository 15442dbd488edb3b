/*
 * Loads one program, publishes it through currentProgram and rebuilds programClasses as a single
 * list of its workout classes, guides and rides sorted by order number. enrollProgram and
 * sendProgramFeedback read the program id from currentProgram, so getProgram must succeed first or
 * they return without calling the repository. Each repository call is wrapped in
 * CoroutineResult.safeApiCall, and the methods branch on its Success or Error result.
 */
package it.bradatix.buddyfit.navigation.programs.program

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.models.programs.Program
import it.bradatix.buddyfit.models.programs.ProgramClass
import it.bradatix.buddyfit.models.requests.ProgramFeedbackRequest
import it.bradatix.buddyfit.models.requests.ProgramJoinContestRequest
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@HiltViewModel
class ProgramViewModel @Inject constructor(
    private val repository: Repository
) : ViewModel() {

    /**
     * Set to null both for a null id and for a failed request, so observers cannot tell these
     * cases apart.
     */
    val currentProgram = MutableLiveData<Program?>()

    /**
     * A new list is assigned on each successful load rather than the old one being cleared, so a
     * reference taken from an earlier load keeps its old contents.
     */
    var programClasses = mutableListOf<ProgramClass>()
        private set

    fun getProgram(programId: String?) {
        viewModelScope.launch(Dispatchers.Main) {
            if (programId == null) {
                currentProgram.postValue(null)
                return@launch
            }

            when (val result = CoroutineResult.safeApiCall { repository.program.getProgram(programId) }) {
                is CoroutineResult.Success -> {
                    val program = result.data

                    programClasses = mutableListOf()

                    program?.relationships?.classes?.let {
                        // Plain classes are wrapped as WorkoutProgramClass to share the
                        // ProgramClass type; guides and rides are added as they are.
                        val workoutClasses = it.map { ProgramClass.WorkoutProgramClass(it) }
                        programClasses.addAll(workoutClasses)
                    }

                    program?.relationships?.guides?.let {
                        programClasses.addAll(it)
                    }

                    program?.relationships?.rides?.let {
                        programClasses.addAll(it)
                    }

                    // Workouts, guides and rides are shown together in program order
                    if (programClasses.size > 1) {
                        // Order numbers 3, 1, 2 become 1, 2, 3, and because sortBy is stable,
                        // equal numbers keep the workout, guide, ride insertion order.
                        programClasses.sortBy { it.orderNumber() }
                    }

                    // Posted only after programClasses is filled, so an observer reacting to the
                    // program sees the matching list.
                    currentProgram.postValue(program)
                }

                else -> {
                    currentProgram.postValue(null)
                }
            }
        }
    }

    suspend fun enrollProgram(joinContest: Boolean? = null): Boolean {
        val program = currentProgram.value?._id ?: return false

        val result = CoroutineResult.safeApiCall {
            // Mixed programs use an endpoint that takes no contest request, so joinContest is
            // ignored for them; otherwise null is sent as false.
            if(currentProgram.value?.attributes?.isMixed == true) {
                repository.program.enrollMixedProgram(program)
            } else {
                repository.program.enrollProgram(
                    program,
                    ProgramJoinContestRequest(
                        isJoinContest = joinContest ?: false
                    )
                )
            }
        }

        return result is CoroutineResult.Success
    }

    /**
     * Null means the call failed, while a Pair whose second value is null means success without a
     * video URL.
     */
    suspend fun getReplayStreamingUrl(id: String): Pair<String, String?>? {
        return when (val result = CoroutineResult.safeApiCall { repository.userClass.getReplayStreamingCor(id) }) {
            is CoroutineResult.Error -> {
                null
            }

            is CoroutineResult.Success -> {
                Pair(id, result.data?.videoUrl)
            }
        }
    }

    suspend fun sendProgramFeedback(reasonKey: String?, description: String? = null) {
        val programId = currentProgram.value?._id ?: return
        val week = currentProgram.value?.attributes?.currentWeek

        val request = ProgramFeedbackRequest(
            feedbackKey = reasonKey,
            description = description,
            week = week
        )

        // The result is not inspected, so the caller gets no signal of success or failure.
        CoroutineResult.safeApiCall { repository.program.sendProgramFeedback(programId, request) }
    }
}
