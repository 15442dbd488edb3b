/*
 * Wraps the onboarding options endpoint. It is the only repository here that never reads the auth
 * repository, so it sends just lang and gender and no token.
 */
package it.bradatix.buddyfit.managers.repositories

import it.bradatix.buddyfit.managers.network.PublicApi
import it.bradatix.buddyfit.models.responses.WorkoutsOnboardingResponse
import retrofit2.Response

class PublicRepository constructor(repository: Repository) {
    private val api: PublicApi = repository.apis.`public`

    suspend fun getOnboardingOptions(lang: String, gender: String): Response<WorkoutsOnboardingResponse> {
        return api.getOnboardingOptions(lang, gender)
    }
}
