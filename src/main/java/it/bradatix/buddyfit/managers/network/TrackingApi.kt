/*
 * Declares six POST endpoints under tracking: three for classes with a TrackRequest body and three
 * for meditation tracks with a TrackMeditationRequest body. Within each group, every phase uses
 * the same body type and only the path changes. All of them suspend, return a Retrofit Response
 * and discard the reply body, so the caller learns only whether the status was successful.
 */
package it.bradatix.buddyfit.managers.network

import it.bradatix.buddyfit.models.requests.TrackMeditationRequest
import it.bradatix.buddyfit.models.requests.TrackRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Watch-time tracking: start, continue (heartbeat) and stop, for classes and for meditation tracks.
 */
interface TrackingApi {

    @POST("tracking/classes/start")
    suspend fun startStreamingClass(
        @Header("Authorization") token: String?,
        @Body trackRequest: TrackRequest
    ): Response<Unit>

    /**
     * No timing is set here; how often this is called is left to the caller.
     */
    @POST("tracking/classes/continue")
    suspend fun continueStreamingClass(
        @Header("Authorization") token: String?,
        @Body trackRequest: TrackRequest
    ): Response<Unit>

    @POST("tracking/classes/stop")
    suspend fun stopStreamingClass(
        @Header("Authorization") token: String?,
        @Body trackRequest: TrackRequest
    ): Response<Unit>

    @POST("tracking/tracks/start")
    suspend fun startStreamingTrack(
        @Header("Authorization") token: String?,
        @Body trackMeditationRequest: TrackMeditationRequest
    ): Response<Unit>

    @POST("tracking/tracks/continue")
    suspend fun continueStreamingTrack(
        @Header("Authorization") token: String?,
        @Body trackMeditationRequest: TrackMeditationRequest
    ): Response<Unit>

    @POST("tracking/tracks/stop")
    suspend fun stopStreamingTrack(
        @Header("Authorization") token: String?,
        @Body trackMeditationRequest: TrackMeditationRequest
    ): Response<Unit>
}
