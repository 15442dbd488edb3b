/*
 * Books a replay of the class identified by id; the stored notification time is wrapped in a
 * ReplayBookingRequest body sent along with the id.
 */
package it.bradatix.buddyfit.navigation.workouts.workout

import it.bradatix.buddyfit.managers.repositories.userClass.UserClassRepository
import it.bradatix.buddyfit.models.requests.ReplayBookingRequest
import it.bradatix.buddyfit.models.responses.EnrollResponse
import retrofit2.Response

class BookReplayClassRequest(
    private val repository: UserClassRepository,
    private val id: String,
    private val sendNotificationAt: String
) {

    suspend operator fun invoke(): Response<EnrollResponse> {
        // sendNotificationAt is passed through exactly as given, with no parsing or format check
        // here.
        val request = ReplayBookingRequest(sendNotificationAt)
        return repository.setReplayBooking(id, request)
    }

}
