/*
 * Forwards streaming progress events to the tracking API, adding the current auth token to each
 * request. Class events take a TrackRequest and audio-track events take a TrackMeditationRequest,
 * each with a start, continue and stop call. Every method returns the raw Retrofit Response, so
 * callers must check the status themselves. Nothing here keeps state between calls or checks the
 * order of start, continue and stop.
 */
package it.bradatix.buddyfit.managers.repositories

import it.bradatix.buddyfit.managers.network.TrackingApi
import it.bradatix.buddyfit.models.requests.TrackMeditationRequest
import it.bradatix.buddyfit.models.requests.TrackRequest
import retrofit2.Response

class TrackingRepository(val repository: Repository) {
    private val api: TrackingApi = repository.apis.tracking
    /**
     * The token is read from this on every call rather than stored, so a refreshed token applies
     * to the next request.
     */
    private val authRepository = repository.auth

    suspend fun startStreamingClass(trackRequest: TrackRequest): Response<Unit> =
        api.startStreamingClass(authRepository.token, trackRequest)

    suspend fun stopStreamingClass(trackRequest: TrackRequest): Response<Unit> =
        api.stopStreamingClass(authRepository.token, trackRequest)

    suspend fun continueStreamingClass(trackRequest: TrackRequest): Response<Unit> =
        api.continueStreamingClass(authRepository.token, trackRequest)

    //Streaming track
    suspend fun startStreamingTrack(trackMeditationRequest: TrackMeditationRequest): Response<Unit> =
        api.startStreamingTrack(authRepository.token, trackMeditationRequest)

    suspend fun stopStreamingTrack(trackMeditationRequest: TrackMeditationRequest): Response<Unit> =
        api.stopStreamingTrack(authRepository.token, trackMeditationRequest)

    suspend fun continueStreamingTrack(trackMeditationRequest: TrackMeditationRequest): Response<Unit> =
        api.continueStreamingTrack(authRepository.token, trackMeditationRequest)
}
