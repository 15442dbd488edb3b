/*
 * Sends a trainer's updates toggle to the trainers API with the current auth token and returns the
 * raw Retrofit Response, leaving status checks to the caller.
 */
package it.bradatix.buddyfit.managers.repositories

import it.bradatix.buddyfit.managers.network.TrainersApi
import it.bradatix.buddyfit.models.responses.TrainersToggleUpdatesResponse
import retrofit2.Response

class TrainerRepository(repository: Repository) {

    private val newApi: TrainersApi = repository.apis.trainers
    private val authRepository = repository.auth

    suspend fun toggleUpdates(trainerId: String): Response<TrainersToggleUpdatesResponse> =
        newApi.toggleUpdates(authRepository.token, trainerId)

}
