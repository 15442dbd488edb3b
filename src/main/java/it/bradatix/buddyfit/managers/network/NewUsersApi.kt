/*
 * Declares the endpoints for the signed-in user under users/me, plus the contest endpoints under
 * contests. me and update return Observables that report a non-2xx status through onError; all the
 * others suspend and return a Retrofit Response for the caller to check. Many writes answer with
 * Response<Unit>, which discards any reply body, so success is read only from the status code.
 * Values passed with @Path are URL-encoded into a single segment, and a null token sends no
 * Authorization header.
 */
package it.bradatix.buddyfit.managers.network

import io.reactivex.Observable
import it.bradatix.buddyfit.models.User
import it.bradatix.buddyfit.models.badges.Badge
import it.bradatix.buddyfit.models.badges.responses.BadgeEarnedResponse
import it.bradatix.buddyfit.models.badges.responses.BadgesProfileResponse
import it.bradatix.buddyfit.models.badges.responses.BadgesResponse
import it.bradatix.buddyfit.models.requests.DeleteRequest
import it.bradatix.buddyfit.models.requests.FeedbackRequest
import it.bradatix.buddyfit.models.requests.OnBoardingRequest
import it.bradatix.buddyfit.models.requests.StoryUpdateRequest
import it.bradatix.buddyfit.models.requests.StoryViewedRequest
import it.bradatix.buddyfit.models.requests.TestABRequest
import it.bradatix.buddyfit.models.requests.UpdateProfileRequest
import it.bradatix.buddyfit.models.responses.StoryViewedResponse
import it.bradatix.buddyfit.models.responses.TestABResponse
import it.bradatix.buddyfit.models.xmasContest.XmasContest
import it.bradatix.buddyfit.models.xmasContest.requests.XmasContestGetTicketRequest
import it.bradatix.buddyfit.models.xmasContest.requests.XmasContestJoinRequest
import it.bradatix.buddyfit.models.xmasContest.responses.XmasContestsLatestTicketsResponse
import it.bradatix.buddyfit.models.xmasContest.responses.XmasContestsResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The signed-in user's profile, badges, stories, split tests and contests.
 */
interface NewUsersApi {

    @GET("users/me")
    fun me(@Header("Authorization") token: String?): Observable<User>

    /**
     * Replies with the updated User, so the caller can use it without a separate me call.
     */
    @PUT("users/me")
    fun update(
        @Header("Authorization") token: String?,
        @Body updateProfileRequest: UpdateProfileRequest
    ): Observable<User>

    /**
     * DELETE with a body (the reason), so it is declared through @HTTP.
     */
    @HTTP(method = "DELETE", path = "users/me", hasBody = true)
    suspend fun delete(
        @Header("Authorization") token: String?,
        @Body deleteRequest: DeleteRequest
    ): Response<Unit>

    /**
     * Posts an OnBoardingRequest; the reply body is discarded.
     */
    @POST("users/me/onboarding-channel")
    suspend fun sendOnboardingChannel(
        @Header("Authorization") token: String?,
        @Body onBoardingRequest: OnBoardingRequest
    ): Response<Unit>

    @POST("users/me/feedback")
    suspend fun sendFeedback(
        @Header("Authorization") token: String?,
        @Body feedbackRequest: FeedbackRequest
    ): Response<Unit>

    // Badges
    @GET("users/me/badges")
    suspend fun getAllBadges(@Header("Authorization") token: String?): Response<BadgesResponse>

    /**
     * getAllBadges, this call and getEarnedBadge take only the token and differ just by path and
     * response type.
     */
    @GET("users/me/badges-profile")
    suspend fun getBadgesProfile(@Header("Authorization") token: String?): Response<BadgesProfileResponse>

    @GET("users/me/badges-earned")
    suspend fun getEarnedBadge(@Header("Authorization") token: String?): Response<BadgeEarnedResponse>

    /**
     * Reads one badge by idBadge. setBadgeViewed instead keys its path by badgeName, so the two
     * calls need different values from a badge.
     */
    @GET("users/me/badges/{idBadge}")
    suspend fun getBadge(
        @Header("Authorization") token: String?,
        @Path("idBadge") idBadge: String
    ): Response<Badge>

    @POST("users/me/badges/{badgeName}/viewed")
    suspend fun setBadgeViewed(
        @Header("Authorization") token: String?,
        @Path("badgeName") badgeName: String
    ): Response<Unit>

    // Stories
    @POST("users/me/stories")
    suspend fun setStoryViewed(
        @Header("Authorization") token: String?,
        @Body storyViewedRequest: StoryViewedRequest
    ): Response<StoryViewedResponse>

    /**
     * Updates the story record named by id with a PUT. setStoryViewed above creates one with a
     * POST and is the only story call that returns a body.
     */
    @PUT("users/me/stories/{id}")
    suspend fun updateStoryViewed(
        @Header("Authorization") token: String?,
        @Path("id") id: String,
        @Body storyUpdateRequest: StoryUpdateRequest
    ): Response<Unit>

    // Split testing
    @POST("users/me/test-ab")
    suspend fun getTestAB(
        @Header("Authorization") token: String?,
        @Body testABRequest: TestABRequest
    ): Response<TestABResponse>

    // Xmas contests
    @GET("contests")
    suspend fun getAllContests(@Header("Authorization") token: String?): Response<XmasContestsResponse>

    @GET("contests/{idContest}")
    suspend fun getContest(
        @Header("Authorization") token: String?,
        @Path("idContest") idContest: String
    ): Response<XmasContest>

    /**
     * Joining and gaining a ticket both POST a body to a path under the contest id and discard the
     * reply, so a failure shows only in the Response status.
     */
    @POST("contests/{idContest}/join")
    suspend fun joinContest(
        @Header("Authorization") token: String?,
        @Path("idContest") idContest: String,
        @Body xmasContestJoinRequest: XmasContestJoinRequest
    ): Response<Unit>

    @POST("contests/{idContest}/tickets")
    suspend fun gainTicket(
        @Header("Authorization") token: String?,
        @Path("idContest") idContest: String,
        @Body xmasContestGetTicketRequest: XmasContestGetTicketRequest
    ): Response<Unit>

    /**
     * Reads the latest tickets for one contest; no body is sent.
     */
    @GET("contests/{idContest}/tickets/latest")
    suspend fun getLatestTickets(
        @Header("Authorization") token: String?,
        @Path("idContest") idContest: String
    ): Response<XmasContestsLatestTicketsResponse>
}
