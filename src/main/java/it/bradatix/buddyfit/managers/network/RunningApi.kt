/*
 * Declares the running endpoints: ride history, creating and deleting a ride, and a notification
 * setting. All methods suspend and return a Retrofit Response, and the three writes discard any
 * reply body.
 */
package it.bradatix.buddyfit.managers.network

import it.bradatix.buddyfit.models.running.requests.RunningNotificationRequest
import it.bradatix.buddyfit.models.running.requests.RunningRideRequest
import it.bradatix.buddyfit.models.running.responses.RunningHistoryResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface RunningApi {

    @GET("running/rides")
    suspend fun getRideHistory(@Header("Authorization") token: String?): Response<RunningHistoryResponse>

    @POST("running/rides")
    suspend fun createRide(
        @Header("Authorization") token: String?,
        @Body rideRequest: RunningRideRequest
    ): Response<Unit>

    /**
     * idRide is URL-encoded into the path; rides are created by createRide with a body, not by id.
     */
    @DELETE("running/rides/{idRide}")
    suspend fun deleteRide(
        @Header("Authorization") token: String?,
        @Path("idRide") idRide: String
    ): Response<Unit>

    @POST("running/notification")
    suspend fun setRunningNotification(
        @Header("Authorization") token: String?,
        @Body runningNotificationRequest: RunningNotificationRequest
    ): Response<Unit>
}
