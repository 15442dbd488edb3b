/*
 * Loads the program catalogue on demand and reshapes it into list items for the programs screen.
 * Calling getProgramsItems launches a coroutine in viewModelScope that fetches through
 * repository.program, splits programs into enrolled ones and still-available ones grouped by
 * category, and posts the result to programsItems. Observers get null on an API error, otherwise a
 * list whose optional first entry holds joined programs and whose last entry holds the available
 * categories.
 */
package it.bradatix.buddyfit.navigation.programs

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.models.programs.Program
import it.bradatix.buddyfit.models.programs.ProgramCategory
import it.bradatix.buddyfit.models.responses.ProgramsResponse
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class ProgramsViewModel @Inject constructor(
    val repository: Repository
) : ViewModel() {

    /**
     * Set with postValue from the coroutine; null means the fetch failed, while an empty catalogue
     * still yields a list holding one empty AvailableProgramCategories item.
     */
    val programsItems = MutableLiveData<List<ProgramsFragment.ProgramsItem>>()

    fun getProgramsItems() {
        viewModelScope.launch {
            val result = CoroutineResult.safeApiCall {
                repository.program.getPrograms()
            }

            if (result is CoroutineResult.Error) {
                programsItems.postValue(null)
                return@launch
            }

            // The success payload is cast to ProgramsResponse?, so a null response falls through
            // the safe calls below and produces only an empty available section.
            val response = result.data as ProgramsResponse?

            val joinedPrograms = mutableListOf<Program>()
            val availablePrograms = mutableListOf<ProgramCategory>()
            // Tracks ids already added to joinedPrograms, so a program enrolled in several
            // categories appears once; e.g. enrolled ids A, A, B give joined [A, B].
            val tmpJoinedIds = mutableListOf<String>()

            response?.programs?.forEach { programCategory ->
                val availableCategoryList = mutableListOf<Program>()
                programCategory.programs?.forEach { program ->
                    when {
                        // Enrolled programs go only to the joined list and never to their
                        // category; being the first branch, this check wins over the not-completed
                        // one.
                        program?.state == Program.Companion.State.ENROLLED -> {
                            if (!tmpJoinedIds.contains(program._id)) {
                                joinedPrograms.add(program)
                                tmpJoinedIds.add(program._id!!)
                            }
                        }
                        // Programs neither enrolled nor completed stay available; completed ones
                        // reach the else branch, whose return@forEach just skips to the next
                        // program.
                        program?.state != Program.Companion.State.COMPLETED -> {
                            availableCategoryList.add(program)
                        }
                        else -> return@forEach
                    }
                }

                // Categories left with no available programs are dropped rather than shown empty.
                if (availableCategoryList.isNotEmpty()) {
                    availablePrograms.add(
                        ProgramCategory(
                            programCategory.title,
                            availableCategoryList
                        )
                    )
                }
            }

            val programs = mutableListOf<ProgramsFragment.ProgramsItem>()

            // The joined section is added only when non-empty, but the available section below is
            // always added, so a successful result is never an empty list.
            if (joinedPrograms.isNotEmpty()) {
                programs.add(
                    ProgramsFragment.ProgramsItem.JoinedPrograms(
                        joinedPrograms
                    )
                )
            }
            programs.add(
                ProgramsFragment.ProgramsItem.AvailableProgramCategories(
                    availablePrograms
                )
            )

            programsItems.postValue(programs)
        }
    }
}
