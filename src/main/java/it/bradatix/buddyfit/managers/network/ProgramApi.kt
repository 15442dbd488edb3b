/*
 * Declares the program endpoints: the list, one program, enrolment in two variants, feedback,
 * completion, following and further suggestions. All methods suspend and return a Retrofit
 * Response, and programId is URL-encoded into its path segment.
 */
package it.bradatix.buddyfit.managers.network

import it.bradatix.buddyfit.models.programs.Program
import it.bradatix.buddyfit.models.requests.ProgramFeedbackRequest
import it.bradatix.buddyfit.models.requests.ProgramJoinContestRequest
import it.bradatix.buddyfit.models.responses.ApiNewBody
import it.bradatix.buddyfit.models.responses.EnrollResponse
import it.bradatix.buddyfit.models.responses.ProgramsResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface ProgramApi {

    @GET("programs")
    suspend fun getPrograms(@Header("Authorization") token: String?): Response<ProgramsResponse>

    @GET("programs/{programId}")
    suspend fun getProgram(
        @Header("Authorization") token: String?,
        @Path("programId") programId: String
    ): Response<Program>

    /**
     * Sends a ProgramJoinContestRequest body. enrollMixedProgram posts to enroll-mixed with no
     * body, and both parse the reply as EnrollResponse.
     */
    @POST("programs/{programId}/enroll")
    suspend fun enrollProgram(
        @Header("Authorization") token: String?,
        @Path("programId") programId: String,
        @Body programJoinContestRequest: ProgramJoinContestRequest
    ): Response<EnrollResponse>

    @POST("programs/{programId}/enroll-mixed")
    suspend fun enrollMixedProgram(
        @Header("Authorization") token: String?,
        @Path("programId") programId: String
    ): Response<EnrollResponse>

    /**
     * The feedback reply is parsed as EnrollResponse too, not discarded like the completion and
     * follow calls.
     */
    @POST("programs/{programId}/feedback")
    suspend fun sendProgramFeedback(
        @Header("Authorization") token: String?,
        @Path("programId") programId: String,
        @Body programFeedbackRequest: ProgramFeedbackRequest
    ): Response<EnrollResponse>

    @POST("programs/{programId}/completed")
    suspend fun setProgramCompleted(
        @Header("Authorization") token: String?,
        @Path("programId") programId: String
    ): Response<Unit>

    /**
     * Follow and unfollow share this path and differ only by verb, POST here and DELETE below.
     */
    @POST("programs/{programId}/follow")
    suspend fun followProgram(
        @Header("Authorization") token: String?,
        @Path("programId") programId: String
    ): Response<Unit>

    @DELETE("programs/{programId}/follow")
    suspend fun unfollowProgram(
        @Header("Authorization") token: String?,
        @Path("programId") programId: String
    ): Response<Unit>

    /**
     * Unlike getPrograms, the list comes inside the generic ApiNewBody wrapper, so callers unwrap
     * it before use.
     */
    @GET("programs/{programId}/suggest-more")
    suspend fun suggestMore(
        @Header("Authorization") token: String?,
        @Path("programId") programId: String
    ): Response<ApiNewBody<List<Program>>>
}
