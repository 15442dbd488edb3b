package it.bradatix.buddyfit.managers.network

import it.bradatix.buddyfit.models.responses.TrainersToggleUpdatesResponse
import retrofit2.Response
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface TrainersApi {

    /**
     * Switches the trainer's update notifications on or off and answers with the new state.
     */
    @POST("trainers/{trainerId}/toggle-updates")
    suspend fun toggleUpdates(
        @Header("Authorization") token: String?,
        @Path("trainerId") trainerId: String
    ): Response<TrainersToggleUpdatesResponse>
}
