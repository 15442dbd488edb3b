/*
 * Forwards the running ride and notification endpoints to the running api as suspend calls. Each
 * call carries the auth repository's token at call time and returns the raw Retrofit Response.
 */
package it.bradatix.buddyfit.managers.repositories

import it.bradatix.buddyfit.managers.network.RunningApi
import it.bradatix.buddyfit.models.running.requests.RunningNotificationRequest
import it.bradatix.buddyfit.models.running.requests.RunningRideRequest
import it.bradatix.buddyfit.models.running.responses.RunningHistoryResponse
import retrofit2.Response

class RunningRepository constructor(val repository: Repository) {
    private val api: RunningApi = repository.apis.runningApi
    private val authRepository = repository.auth

    /**
     * createRide, deleteRide and setRunningNotification all return Response<Unit>, so only the
     * status code shows whether they succeeded.
     */
    suspend fun createRide(rideRequest: RunningRideRequest): Response<Unit> {
        return api.createRide(authRepository.token, rideRequest)
    }

    suspend fun deleteRide(idRide: String): Response<Unit> {
        return api.deleteRide(authRepository.token, idRide)
    }

    suspend fun setRunningNotification(runningNotificationRequest: RunningNotificationRequest): Response<Unit> {
        return api.setRunningNotification(authRepository.token, runningNotificationRequest)
    }

    /**
     * Only this method returns a body, a RunningHistoryResponse, and it takes no paging or date
     * arguments.
     */
    suspend fun getRideHistory(): Response<RunningHistoryResponse> {
        return api.getRideHistory(authRepository.token)
    }
}
