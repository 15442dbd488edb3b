/*
 * Loads the training calendar, completed workouts, workout history and weight entries for the
 * signed-in user. The calendar and completed-workouts calls are RxJava Observables that run the
 * request on the io scheduler and deliver on the Android main thread. The rest are suspend
 * functions returning raw Retrofit Responses. Every call reads the token from AuthRepository when
 * it is made.
 */
package it.bradatix.buddyfit.managers.repositories

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import it.bradatix.buddyfit.models.CalendarData
import it.bradatix.buddyfit.models.CompletedWorkouts
import it.bradatix.buddyfit.models.requests.WeightDeleteRequest
import it.bradatix.buddyfit.models.requests.WeightRequest
import it.bradatix.buddyfit.models.responses.ApiBody
import it.bradatix.buddyfit.models.responses.WorkoutHistoryResponse
import it.bradatix.buddyfit.models.weight.responses.WeightResponse
import it.bradatix.buddyfit.utilities.DateUtil

import java.util.Calendar

import retrofit2.Response

class LevelRepository(repository: Repository) {

    private val api = repository.apis.level
    private val authRepository = repository.auth

    fun getCalendar(startDate: String, endDate: String): Observable<ApiBody<CalendarData>> {
        // The tracking flag depends only on startDate; endDate plays no part in choosing it.
        return api.getCalendarV2(authRepository.token, startDate, endDate, useNewTracking(startDate))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun completedWorkouts(since: String, until: String): Observable<CompletedWorkouts> {
        return api.completedWorkouts(authRepository.token, since, until)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    suspend fun getHistoryCount(): Response<CompletedWorkouts> = api.getHistoryCount(authRepository.token)

    suspend fun getHistory(since: String, until: String): Response<WorkoutHistoryResponse> = api.getHistory(authRepository.token, since, until)
    // Dates after 30 November 2021 (or unparsable ones) use the new tracking
    private fun useNewTracking(since: String): Boolean {
        val date = DateUtil.dateStringToDate(since) ?: return true
        // Calendar.set leaves the current time of day in place, so the cutoff falls during 30
        // November rather than at its start, and the comparison is strict.
        val calendar = Calendar.getInstance()
        calendar.set(2021, 10, 30)
        return date > calendar.time
    }

    // Weight
    suspend fun getWeights(): Response<WeightResponse> = api.getWeights(authRepository.token)
    suspend fun setWeight(weightRequest: WeightRequest): Response<Unit> = api.setWeight(authRepository.token, weightRequest)
    suspend fun editWeight(weightId: String, weightRequest: WeightRequest): Response<Unit> = api.editWeight(authRepository.token, weightId, weightRequest)
    /**
     * Deletion sends its target inside the request body, while editWeight takes the weight id as a
     * separate argument.
     */
    suspend fun deleteWeight(weightDeleteRequest: WeightDeleteRequest): Response<Unit> = api.deleteWeight(authRepository.token, weightDeleteRequest)
}
