/*
 * Fetches every contest through the user repository with no parameters, returning the raw Retrofit
 * response for the caller to check.
 */
package it.bradatix.buddyfit.navigation.workouts.workout

import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.models.xmasContest.responses.XmasContestsResponse
import retrofit2.Response

class XmasContestsRequest(
    private val repository: Repository
) {

    suspend operator fun invoke(): Response<XmasContestsResponse> {
        return repository.user.getAllContests()
    }

}
