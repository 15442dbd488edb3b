/*
 * Declares the endpoints for live classes and replays: listing with filters, reading one item,
 * suggested stretching, bookings, follows, feedback and the replay stream. Most calls suspend and
 * return a Retrofit Response. getClassObservable, getReplayObservable and the two feedback calls
 * instead return Observables that report a non-2xx status through onError. Ids are typed String?,
 * but Retrofit rejects a null @Path value with IllegalArgumentException, so a null id fails the
 * call without reaching the server.
 */
package it.bradatix.buddyfit.managers.network

import io.reactivex.Observable
import it.bradatix.buddyfit.models.UserClass
import it.bradatix.buddyfit.models.requests.ClassFeedbackRequest
import it.bradatix.buddyfit.models.requests.ReplayBookingRequest
import it.bradatix.buddyfit.models.responses.ApiNewBody
import it.bradatix.buddyfit.models.responses.EnrollResponse
import it.bradatix.buddyfit.models.responses.ReplayStreamingResponse
import it.bradatix.buddyfit.models.responses.SuggestedStretchingResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Live classes ("classes") and their replays ("replays"). Filter lists are sent as repeated query
 * parameters (categories=a&categories=b); a null list or date is left out.
 */
interface UserClassApi {

    /**
     * An empty list adds no parameters, so it sends the same request as null. Elements of the
     * returned list may be null, so callers must handle them.
     */
    @GET("classes")
    suspend fun getClasses(
        @Header("Authorization") token: String?,
        @Query("date") date: String?,
        @Query("categories") categories: List<String>?,
        @Query("trainers") trainers: List<String>?,
        @Query("times") times: List<String>?,
        @Query("durations") durations: List<String>?,
        @Query("equipments") equipments: List<String>?,
        @Query("levels") levels: List<String>?
    ): Response<ApiNewBody<List<UserClass?>>>

    @GET("classes/{id}")
    suspend fun getClass(
        @Header("Authorization") token: String?,
        @Path("id") id: String?
    ): Response<UserClass>

    /**
     * Same endpoint as getClass, for the listener-based callers.
     */
    @GET("classes/{id}")
    fun getClassObservable(
        @Header("Authorization") token: String?,
        @Path("id") id: String?
    ): Observable<UserClass>

    /**
     * The path placeholder is named id but is filled from workoutId.
     */
    @GET("classes/{id}/suggested-stretching")
    suspend fun getSuggestedStretching(
        @Header("Authorization") token: String?,
        @Path("id") workoutId: String
    ): Response<SuggestedStretchingResponse>

    /**
     * Booking a live class posts no body; a DELETE on the same path cancels it, and both parse the
     * reply as EnrollResponse.
     */
    @POST("classes/{id}/booking")
    suspend fun setComingLiveClassBooking(
        @Header("Authorization") token: String?,
        @Path("id") id: String?
    ): Response<EnrollResponse>

    @DELETE("classes/{id}/booking")
    suspend fun deleteComingLiveClassBooking(
        @Header("Authorization") token: String?,
        @Path("id") id: String?
    ): Response<EnrollResponse>

    @POST("classes/{id}/follow")
    suspend fun followClass(
        @Header("Authorization") token: String?,
        @Path("id") id: String?
    ): Response<Unit>

    @DELETE("classes/{id}/follow")
    suspend fun unfollowClass(
        @Header("Authorization") token: String?,
        @Path("id") id: String?
    ): Response<Unit>

    /**
     * Observable<Unit> emits once on success, with the reply body discarded. sendReplayFeedback
     * posts the same ClassFeedbackRequest under replays.
     */
    @POST("classes/{id}/feedback")
    fun sendClassFeedback(
        @Header("Authorization") token: String?,
        @Path("id") id: String?,
        @Body classFeedbackRequest: ClassFeedbackRequest
    ): Observable<Unit>

    /**
     * A replay is parsed into the same UserClass model as a live class.
     */
    @GET("replays/{id}")
    suspend fun getReplay(
        @Header("Authorization") token: String?,
        @Path("id") id: String?
    ): Response<UserClass>

    /**
     * Same endpoint as getReplay, for the listener-based callers.
     */
    @GET("replays/{id}")
    fun getReplayObservable(
        @Header("Authorization") token: String?,
        @Path("id") id: String?
    ): Observable<UserClass>

    @GET("replays/{id}/streaming")
    suspend fun getReplayStreaming(
        @Header("Authorization") token: String?,
        @Path("id") id: String?
    ): Response<ReplayStreamingResponse>

    /**
     * Unlike live-class booking, booking a replay sends a ReplayBookingRequest body;
     * deleteReplayBooking sends none.
     */
    @POST("replays/{id}/booking")
    suspend fun setReplayBooking(
        @Header("Authorization") token: String?,
        @Path("id") id: String?,
        @Body replayBookingRequest: ReplayBookingRequest
    ): Response<EnrollResponse>

    @DELETE("replays/{id}/booking")
    suspend fun deleteReplayBooking(
        @Header("Authorization") token: String?,
        @Path("id") id: String?
    ): Response<EnrollResponse>

    @POST("replays/{id}/feedback")
    fun sendReplayFeedback(
        @Header("Authorization") token: String?,
        @Path("id") id: String?,
        @Body classFeedbackRequest: ClassFeedbackRequest
    ): Observable<Unit>
}
