package it.bradatix.buddyfit.managers.network

import it.bradatix.buddyfit.models.responses.WorkoutsOnboardingResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Calls that need no login, so no token is sent.
 */
interface PublicApi {

    @GET("public/onboarding-options")
    suspend fun getOnboardingOptions(
        @Query("lang") lang: String,
        @Query("gender") gender: String
    ): Response<WorkoutsOnboardingResponse>
}
