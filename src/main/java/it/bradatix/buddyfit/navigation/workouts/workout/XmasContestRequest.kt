/*
 * Reloads a single contest from the user repository, using the _id of a contest object the caller
 * already holds.
 */
package it.bradatix.buddyfit.navigation.workouts.workout

import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.models.xmasContest.XmasContest
import retrofit2.Response

class XmasContestRequest(
    private val repository: Repository,
    private val contest: XmasContest
) {

    suspend operator fun invoke(): Response<XmasContest> {
        // Only _id is read from the stored contest; its other fields play no part.
        return repository.user.getContest(contest._id)
    }

}
