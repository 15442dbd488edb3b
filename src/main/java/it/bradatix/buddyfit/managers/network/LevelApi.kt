/*
 * Declares the level endpoints: the activity calendar, completed-workout counts and history, and
 * the user's weight entries with create, edit and delete. getCalendarV2 and completedWorkouts
 * return RxJava Observables, so the Retrofit instance needs an RxJava 2 call adapter. Each
 * subscription to them starts a new request, and a non-2xx status arrives through onError. The
 * suspend methods instead return a Response that callers must check for success.
 */
package it.bradatix.buddyfit.managers.network

import io.reactivex.Observable
import it.bradatix.buddyfit.models.CalendarData
import it.bradatix.buddyfit.models.CompletedWorkouts
import it.bradatix.buddyfit.models.requests.WeightDeleteRequest
import it.bradatix.buddyfit.models.requests.WeightRequest
import it.bradatix.buddyfit.models.responses.ApiBody
import it.bradatix.buddyfit.models.responses.WorkoutHistoryResponse
import it.bradatix.buddyfit.models.weight.responses.WeightResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Levels, activity calendar, workout history and weight.
 */
interface LevelApi {

    /**
     * Dates are sent as the caller's strings with no formatting here; newTracking is always sent,
     * as "true" or "false".
     */
    @GET("level/calendar")
    fun getCalendarV2(
        @Header("Authorization") token: String?,
        @Query("start_date") startDate: String,
        @Query("end_date") endDate: String,
        @Query("new_tracking") newTracking: Boolean
    ): Observable<ApiBody<CalendarData>>

    @GET("level/completed-workouts")
    fun completedWorkouts(
        @Header("Authorization") token: String?,
        @Query("since") since: String,
        @Query("until") until: String
    ): Observable<CompletedWorkouts>

    /**
     * Parsed into the same CompletedWorkouts type that completedWorkouts returns, but with no date
     * range sent.
     */
    @GET("level/history/count")
    suspend fun getHistoryCount(@Header("Authorization") token: String?): Response<CompletedWorkouts>

    @GET("level/history")
    suspend fun getHistory(
        @Header("Authorization") token: String?,
        @Query("since") since: String,
        @Query("until") until: String
    ): Response<WorkoutHistoryResponse>

    @GET("level/weights")
    suspend fun getWeights(@Header("Authorization") token: String?): Response<WeightResponse>

    @POST("level/weights")
    suspend fun setWeight(
        @Header("Authorization") token: String?,
        @Body weightRequest: WeightRequest
    ): Response<Unit>

    /**
     * Takes the same WeightRequest body as setWeight; weightId picks the entry to replace and is
     * URL-encoded into its path segment.
     */
    @PUT("level/weights/{weightId}")
    suspend fun editWeight(
        @Header("Authorization") token: String?,
        @Path("weightId") weightId: String,
        @Body weightRequest: WeightRequest
    ): Response<Unit>

    /**
     * DELETE with a body naming the weights to remove, so it is declared through @HTTP.
     */
    @HTTP(method = "DELETE", path = "level/weights", hasBody = true)
    suspend fun deleteWeight(
        @Header("Authorization") token: String?,
        @Body weightDeleteRequest: WeightDeleteRequest
    ): Response<Unit>
}
