/*
 * Forwards program endpoints to the program api: fetching, enrolling, feedback, completion,
 * following and suggestions. Each call carries the current auth token and returns an unchecked
 * Retrofit Response. Every method except getPrograms takes a programId and passes it straight
 * through.
 */
package it.bradatix.buddyfit.managers.repositories

import it.bradatix.buddyfit.managers.network.ProgramApi
import it.bradatix.buddyfit.models.programs.Program
import it.bradatix.buddyfit.models.requests.ProgramFeedbackRequest
import it.bradatix.buddyfit.models.requests.ProgramJoinContestRequest
import it.bradatix.buddyfit.models.responses.ApiNewBody
import it.bradatix.buddyfit.models.responses.EnrollResponse
import it.bradatix.buddyfit.models.responses.ProgramsResponse
import retrofit2.Response

class ProgramRepository constructor(val repository: Repository) {
    private val api: ProgramApi = repository.apis.program
    private val authRepository = repository.auth

    suspend fun getProgram(programId: String): Response<Program> {
        return api.getProgram(authRepository.token, programId)
    }

    /**
     * enrollProgram sends a ProgramJoinContestRequest body, while enrollMixedProgram sends only
     * the id. Both return EnrollResponse.
     */
    suspend fun enrollProgram(programId: String, programJoinContestRequest: ProgramJoinContestRequest): Response<EnrollResponse> {
        return api.enrollProgram(authRepository.token, programId, programJoinContestRequest)
    }

    suspend fun enrollMixedProgram(programId: String): Response<EnrollResponse> {
        return api.enrollMixedProgram(authRepository.token, programId)
    }

    suspend fun getPrograms(): Response<ProgramsResponse> {
        return api.getPrograms(authRepository.token)
    }

    /**
     * Sending feedback returns the same EnrollResponse type as enrolling, not Unit.
     */
    suspend fun sendProgramFeedback(programId: String, programFeedbackRequest: ProgramFeedbackRequest): Response<EnrollResponse> {
        return api.sendProgramFeedback(authRepository.token, programId, programFeedbackRequest)
    }

    /**
     * setProgramCompleted, followProgram and unfollowProgram return Unit bodies, so only the
     * status code tells the caller whether they succeeded.
     */
    suspend fun setProgramCompleted(programId: String): Response<Unit> {
        return api.setProgramCompleted(authRepository.token, programId)
    }

    suspend fun followProgram(programId: String): Response<Unit> {
        return api.followProgram(authRepository.token, programId)
    }

    suspend fun unfollowProgram(programId: String): Response<Unit> {
        return api.unfollowProgram(authRepository.token, programId)
    }

    /**
     * The suggested programs arrive wrapped in ApiNewBody, so callers must unwrap the list from
     * that envelope.
     */
    suspend fun suggestMore(programId: String): Response<ApiNewBody<List<Program>>> {
        return api.suggestMore(authRepository.token, programId)
    }
}
