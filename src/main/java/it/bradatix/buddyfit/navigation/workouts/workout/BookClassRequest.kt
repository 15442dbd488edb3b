/*
 * Books the class identified by id through the repository's setComingLiveClassBooking; callers
 * invoke the object like a suspend function.
 */
package it.bradatix.buddyfit.navigation.workouts.workout

import it.bradatix.buddyfit.managers.repositories.userClass.UserClassRepository
import it.bradatix.buddyfit.models.responses.EnrollResponse
import retrofit2.Response

class BookClassRequest(
    private val repository: UserClassRepository,
    private val id: String
) {

    /**
     * The Retrofit response is returned unchecked, so the caller must inspect it for HTTP failure.
     */
    suspend operator fun invoke(): Response<EnrollResponse> {
        return repository.setComingLiveClassBooking(id)
    }

}
