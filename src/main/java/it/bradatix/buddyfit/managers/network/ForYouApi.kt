/*
 * Declares the Retrofit endpoints of the personalised "for you" area: the planner for a day, the
 * planner preferences, the week status, a live user count, one suggested class, first steps and
 * onboarding suggestions. Every method suspends and returns the raw Retrofit Response, so a
 * non-2xx status does not throw. Callers read isSuccessful and body themselves, and only transport
 * or parsing failures throw. A null token makes Retrofit send the request with no Authorization
 * header at all.
 */
package it.bradatix.buddyfit.managers.network

import it.bradatix.buddyfit.models.newExplore.ForYouContent
import it.bradatix.buddyfit.models.newExplore.requests.ForYouPlannerPreferencesRequest
import it.bradatix.buddyfit.models.newExplore.responses.ForYouCurrentUserCountResponse
import it.bradatix.buddyfit.models.newExplore.responses.ForYouFirstStepsResponse
import it.bradatix.buddyfit.models.newExplore.responses.ForYouPlannerPreferencesResponse
import it.bradatix.buddyfit.models.newExplore.responses.ForYouResponse
import it.bradatix.buddyfit.models.newModels.BuddyfitClass
import it.bradatix.buddyfit.models.responses.WorkoutsOnboardingSuggestionResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface ForYouApi {

    /**
     * A null day is left out of the query.
     */
    @GET("foryou/planner")
    suspend fun getForYouPlanner(
        @Header("Authorization") token: String?,
        @Query("day") day: String?
    ): Response<ForYouResponse>

    /**
     * Reads the stored preferences; sendPlanning below writes them with a POST to the same path
     * and discards any reply body.
     */
    @GET("foryou/planner/preferences")
    suspend fun getForYouPlannerPreferences(@Header("Authorization") token: String?): Response<ForYouPlannerPreferencesResponse>

    @POST("foryou/planner/preferences")
    suspend fun sendPlanning(
        @Header("Authorization") token: String?,
        @Body plannerRequest: ForYouPlannerPreferencesRequest
    ): Response<Unit>

    /**
     * The body is a bare JSON array, parsed straight into a list with no wrapper object.
     */
    @GET("foryou/planner/week-status")
    suspend fun getForYouPlannerWeekStatus(@Header("Authorization") token: String?): Response<List<ForYouContent.PlannerDayStatus>>

    @GET("foryou/current-user-count")
    suspend fun getCurrentUserCount(@Header("Authorization") token: String?): Response<ForYouCurrentUserCountResponse>

    @GET("foryou/suggest")
    suspend fun getSuggest(@Header("Authorization") token: String?): Response<BuddyfitClass>

    @GET("foryou/first-steps")
    suspend fun getFirstSteps(@Header("Authorization") token: String?): Response<ForYouFirstStepsResponse>

    @GET("foryou/suggestions")
    suspend fun getSuggestions(@Header("Authorization") token: String?): Response<WorkoutsOnboardingSuggestionResponse>
}
