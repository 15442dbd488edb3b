/*
 * Backs a trainer screen by loading one trainer's profile and that trainer's classes grouped by
 * day, and by toggling follow updates. Each result is published through LiveData, where null means
 * the call failed. getTrainer must run before getClassesForDay, because it records the id the
 * class query filters on.
 */
package it.bradatix.buddyfit.navigation.trainer

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.models.LiveFilters
import it.bradatix.buddyfit.models.newModels.BuddyfitClass
import it.bradatix.buddyfit.models.responses.TrainerResponse
import it.bradatix.buddyfit.utilities.DateUtil
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class TrainerViewModel @Inject constructor(val repository: Repository) : ViewModel() {

	/**
	 * getTrainer sets this before its request finishes, so a later getClassesForDay call already
	 * sees it.
	 */
	private var trainerId: String? = null
	val trainer = MutableLiveData<TrainerResponse?>()
	val classesForDay = MutableLiveData<Map<String, List<BuddyfitClass>>?>()
	val trainerUpdates = MutableLiveData<Boolean?>()

	fun getTrainer(id: String?) {
		trainerId = id
		viewModelScope.launch {
			when(val result = CoroutineResult.safeApiCall { repository.explore.getTrainer(id.orEmpty()) }){
				is CoroutineResult.Success -> trainer.postValue(result.data)
				is CoroutineResult.Error -> trainer.postValue(null)
			}
		}
	}

	fun getClassesForDay() {

		// If getTrainer was never called there is no trainer to filter on, so observers get null,
		// as they would for a failed request.
		if (trainerId == null) {
			classesForDay.postValue(null)
			return
		}

		val liveFilters = LiveFilters()
		liveFilters.trainers = listOf(trainerId!!)

		viewModelScope.launch {
			when(val result = CoroutineResult.safeApiCall { repository.userClass.getClassesCor(liveFilters = liveFilters)}){
				is CoroutineResult.Success -> {
					// Groups the trainer's classes by start day, keeping the order they arrive in
					val hashMap = linkedMapOf<String, MutableList<BuddyfitClass>>()
					result.data?.data?.forEach {
						// A class is skipped if it has no start date, if DateUtil cannot convert
						// its date, or if toBuddyfitClass fails.
						val date = DateUtil.dateUTCToDateString(it?.attributes?.startsDate ?: return@forEach) ?: return@forEach
						val buddyfitClass = it.toBuddyfitClass() ?: return@forEach
						// Two classes on the same day share one key, which holds a two-item list.
						hashMap[date] = hashMap[date] ?: mutableListOf()
						hashMap[date]?.add(buddyfitClass)
					}
					classesForDay.postValue(hashMap)
				}
				is CoroutineResult.Error -> classesForDay.postValue(null)
			}
		}
	}


	fun updateFollowTrainer(idTrainer: String) {
		viewModelScope.launch {
			when(val result = CoroutineResult.safeApiCall { repository.trainer.toggleUpdates(idTrainer) }){
				is CoroutineResult.Success -> trainerUpdates.postValue(result.data?.trainer?.attributes?.trainerUpdates == true)
				is CoroutineResult.Error -> trainerUpdates.postValue(null)
			}
		}
	}

}
