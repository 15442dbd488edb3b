/*
 * Declares the mindfulness endpoints: the explore page, a random motivation quote, filters, guides
 * and suggested guides, following a guide, categories, feedback, mood entries, daily activity and
 * a notify-me request. All methods suspend and return a Retrofit Response, so HTTP errors arrive
 * as a non-successful Response instead of an exception. Path values such as guide ids, category
 * keys and mood ids are URL-encoded by Retrofit. A value holding "/" is therefore sent as %2F and
 * stays one segment.
 */
package it.bradatix.buddyfit.managers.network

import it.bradatix.buddyfit.models.mindfulness.MindfulnessCategory
import it.bradatix.buddyfit.models.mindfulness.MindfulnessDailyActivity
import it.bradatix.buddyfit.models.mindfulness.MindfulnessFeedbackReasons
import it.bradatix.buddyfit.models.mindfulness.MindfulnessGuide
import it.bradatix.buddyfit.models.mindfulness.requests.MindfulnessFeedbackRequest
import it.bradatix.buddyfit.models.mindfulness.requests.MindfulnessFeelingRequest
import it.bradatix.buddyfit.models.mindfulness.responses.MindfulnessExploreResponse
import it.bradatix.buddyfit.models.mindfulness.responses.MindfulnessFeelingResponse
import it.bradatix.buddyfit.models.mindfulness.responses.MindfulnessFeelingsHistoryResponse
import it.bradatix.buddyfit.models.mindfulness.responses.MindfulnessFilterResponse
import it.bradatix.buddyfit.models.mindfulness.responses.MindfulnessGuidesResponse
import it.bradatix.buddyfit.models.mindfulness.responses.MindfulnessNotifyMeResponse
import it.bradatix.buddyfit.models.mindfulness.responses.MindfulnessRandomQuoteResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Guides, categories, feedback, moods ("feelings") and daily activity.
 */
interface MindfulnessApi {

    @GET("mindfulness/explore")
    suspend fun getMindfulnessExploreItems(@Header("Authorization") token: String?): Response<MindfulnessExploreResponse>

    /**
     * Takes no parameters besides the token; any variation between calls comes from the server.
     */
    @GET("mindfulness/random-motivation")
    suspend fun getRandomMotivation(@Header("Authorization") token: String?): Response<MindfulnessRandomQuoteResponse>

    @GET("mindfulness/filters")
    suspend fun getMindfulnessFilters(@Header("Authorization") token: String?): Response<MindfulnessFilterResponse>

    /**
     * A null filterTime (minutes) is left out of the query.
     */
    @GET("mindfulness/guides")
    suspend fun getGuides(
        @Header("Authorization") token: String?,
        @Query("time") filterTime: Int?
    ): Response<MindfulnessGuidesResponse>

    /**
     * Parsed into the same MindfulnessGuidesResponse as getGuides, but with no time filter sent.
     */
    @GET("mindfulness/suggested-guides")
    suspend fun getSuggestedGuides(@Header("Authorization") token: String?): Response<MindfulnessGuidesResponse>

    /**
     * Fetches one guide by id, parsed into MindfulnessGuide rather than the list response.
     */
    @GET("mindfulness/guides/{idGuide}")
    suspend fun getGuide(
        @Header("Authorization") token: String?,
        @Path("idGuide") idGuide: String
    ): Response<MindfulnessGuide>

    /**
     * Following and unfollowing share one path and differ only by verb, POST here and DELETE in
     * unfollowGuide. Neither sends a body, and both discard any reply body.
     */
    @POST("mindfulness/guides/{guideId}/follow")
    suspend fun followGuide(
        @Header("Authorization") token: String?,
        @Path("guideId") guideId: String
    ): Response<Unit>

    @DELETE("mindfulness/guides/{guideId}/follow")
    suspend fun unfollowGuide(
        @Header("Authorization") token: String?,
        @Path("guideId") guideId: String
    ): Response<Unit>

    /**
     * categoryKey is a String key placed into the path after encoding, so it must match the
     * server's key exactly.
     */
    @GET("mindfulness/categories/{categoryKey}")
    suspend fun getCategory(
        @Header("Authorization") token: String?,
        @Path("categoryKey") categoryKey: String
    ): Response<MindfulnessCategory>

    @GET("mindfulness/feedback-conf")
    suspend fun getFeedbackConf(@Header("Authorization") token: String?): Response<MindfulnessFeedbackReasons>

    @POST("mindfulness/feedback")
    suspend fun sendFeedback(
        @Header("Authorization") token: String?,
        @Body feedbackRequest: MindfulnessFeedbackRequest
    ): Response<Unit>

    @GET("mindfulness/feelings-conf")
    suspend fun getFeelingConf(@Header("Authorization") token: String?): Response<MindfulnessFeelingResponse>

    /**
     * Creates a mood entry. updateFeeling sends the same MindfulnessFeelingRequest shape with a
     * PUT to replace the entry named by idMood, and deleteFeeling removes it.
     */
    @POST("mindfulness/feelings")
    suspend fun sendFeeling(
        @Header("Authorization") token: String?,
        @Body feelingRequest: MindfulnessFeelingRequest
    ): Response<Unit>

    @PUT("mindfulness/feelings/{idMood}")
    suspend fun updateFeeling(
        @Header("Authorization") token: String?,
        @Path("idMood") idMood: String,
        @Body feelingRequest: MindfulnessFeelingRequest
    ): Response<Unit>

    @DELETE("mindfulness/feelings/{idMood}")
    suspend fun deleteFeeling(
        @Header("Authorization") token: String?,
        @Path("idMood") idMood: String
    ): Response<Unit>

    /**
     * Both bounds are optional; a null bound is left out of the query.
     */
    @GET("mindfulness/feelings")
    suspend fun getFeelingsHistory(
        @Header("Authorization") token: String?,
        @Query("from") fromDate: String?,
        @Query("to") toDate: String?
    ): Response<MindfulnessFeelingsHistoryResponse>

    /**
     * Unlike getFeelingsHistory, both bounds here are non-null and always sent.
     */
    @GET("mindfulness/daily-activities")
    suspend fun getDailyActivities(
        @Header("Authorization") token: String?,
        @Query("since") since: String,
        @Query("until") until: String
    ): Response<List<MindfulnessDailyActivity>>

    /**
     * A POST with no body, answered with MindfulnessNotifyMeResponse.
     */
    @POST("mindfulness/notify-me")
    suspend fun notifyMe(@Header("Authorization") token: String?): Response<MindfulnessNotifyMeResponse>
}
