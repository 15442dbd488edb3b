/*
 * Gives access to the signed-in user's account features through three API clients: profile,
 * onboarding, feedback, badges, stories, split tests, contests, avatar upload, push token and
 * account deletion. Most calls are suspend functions that return the raw Retrofit Response, which
 * the caller must check. Profile fetch, profile update and avatar upload instead return RxJava
 * Observables that run on the IO scheduler and deliver on the Android main thread. The cached user
 * lives in shared preferences, and every request reads the auth token from the auth repository at
 * call time.
 */
package it.bradatix.buddyfit.managers.repositories

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import it.bradatix.buddyfit.models.User
import it.bradatix.buddyfit.models.badges.Badge
import it.bradatix.buddyfit.models.badges.responses.BadgeEarnedResponse
import it.bradatix.buddyfit.models.badges.responses.BadgesProfileResponse
import it.bradatix.buddyfit.models.badges.responses.BadgesResponse
import it.bradatix.buddyfit.models.requests.DeleteRequest
import it.bradatix.buddyfit.models.requests.FeedbackRequest
import it.bradatix.buddyfit.models.requests.OnBoardingRequest
import it.bradatix.buddyfit.models.requests.PushTokenRequest
import it.bradatix.buddyfit.models.requests.StoryUpdateRequest
import it.bradatix.buddyfit.models.requests.StoryViewedRequest
import it.bradatix.buddyfit.models.requests.TestABRequest
import it.bradatix.buddyfit.models.requests.UpdateProfileRequest
import it.bradatix.buddyfit.models.responses.EmptyData
import it.bradatix.buddyfit.models.responses.StoryViewedResponse
import it.bradatix.buddyfit.models.responses.TestABResponse
import it.bradatix.buddyfit.models.xmasContest.XmasContest
import it.bradatix.buddyfit.models.xmasContest.requests.XmasContestGetTicketRequest
import it.bradatix.buddyfit.models.xmasContest.requests.XmasContestJoinRequest
import it.bradatix.buddyfit.models.xmasContest.responses.XmasContestsLatestTicketsResponse
import it.bradatix.buddyfit.models.xmasContest.responses.XmasContestsResponse
import it.bradatix.buddyfit.utilities.extensions.log
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Response

class UserRepository(repository: Repository) {
    /**
     * This older users client is used in this class only for the push token; it is internal so
     * other code in the module can reach it.
     */
    internal val api = repository.apis.users
    private val newApi = repository.apis.newUsers
    private val mediaApi = repository.apis.media
    val preferences = repository.preferences
    val authRepository = repository.auth

    /**
     * The getter reads the user saved in preferences. Writes are filtered: a null, or a value
     * whose type is not "users", is dropped without error. So assigning null never clears the
     * stored user, and the getter keeps returning the old one.
     */
    var user: User?
        get() = preferences.user
        set(value) {
            if (value != null && value.type == "users") preferences.user = value
        }
    /**
     * Each access builds a new Observable. The request runs on the IO scheduler once subscribed,
     * and results and errors arrive on the main thread. The fetched user is not written to user,
     * so callers must assign it if they want it cached.
     */
    val userApi: Observable<User>
        get() = newApi.me(authRepository.token).observeOn(AndroidSchedulers.mainThread()).subscribeOn(
            Schedulers.io()
        )

    /**
     * This uses the same threading as userApi. The updated profile in the response is not saved to
     * user here.
     */
    fun update(updateProfileRequest: UpdateProfileRequest): Observable<User> =
        newApi.update(authRepository.token, updateProfileRequest).observeOn(AndroidSchedulers.mainThread()).subscribeOn(
            Schedulers.io())


    suspend fun sendOnboardingChannel(onBoardingRequest: OnBoardingRequest): Response<Unit> =
        newApi.sendOnboardingChannel(authRepository.token, onBoardingRequest)


    suspend fun sendFeedback(feedbackRequest: FeedbackRequest): Response<Unit> =
        newApi.sendFeedback(authRepository.token, feedbackRequest)

    suspend fun getBadgesInProfile(): Response<BadgesProfileResponse> =
        newApi.getBadgesProfile(authRepository.token)

    suspend fun getAllBadges(): Response<BadgesResponse> =
        newApi.getAllBadges(authRepository.token)

    suspend fun getBadge(idBadge: String): Response<Badge> =
        newApi.getBadge(authRepository.token, idBadge)

    suspend fun getEarnedBadge(): Response<BadgeEarnedResponse> =
        newApi.getEarnedBadge(authRepository.token)

    suspend fun setBadgeViewed(badgeName: String): Response<Unit> =
        newApi.setBadgeViewed(authRepository.token, badgeName)


    //  **/// ______ Story ______
    suspend fun setStoryViewed(storyViewedRequest: StoryViewedRequest): Response<StoryViewedResponse> =
        newApi.setStoryViewed(authRepository.token, storyViewedRequest)

    /**
     * The story id is passed as its own argument beside the request body, while setStoryViewed
     * sends everything in the body.
     */
    suspend fun updateStoryViewed(id: String, storyUpdateRequest: StoryUpdateRequest): Response<Unit> =
        newApi.updateStoryViewed(authRepository.token, id, storyUpdateRequest)


    //  **/// ______ splitTesting ______
    suspend fun getTestAB(testABRequest: TestABRequest): Response<TestABResponse> =
        newApi.getTestAB(authRepository.token, testABRequest)

    //  **/// ______ xmasContest ______
    suspend fun getAllContests(): Response<XmasContestsResponse> =
        newApi.getAllContests(authRepository.token)

    suspend fun getContest(idContest: String): Response<XmasContest> =
        newApi.getContest(authRepository.token, idContest)

    suspend fun joinContest(idContest: String, xmasContestJoinRequest: XmasContestJoinRequest): Response<Unit> =
        newApi.joinContest(authRepository.token, idContest, xmasContestJoinRequest)

    suspend fun gainTicket(idContest: String, xmasContestGetTicketRequest: XmasContestGetTicketRequest): Response<Unit> =
        newApi.gainTicket(authRepository.token, idContest, xmasContestGetTicketRequest)

    suspend fun getLatestTickets(idContest: String): Response<XmasContestsLatestTicketsResponse> =
        newApi.getLatestTickets(authRepository.token, idContest)


    /**
     * The file is wrapped in a multipart part named "file" that carries the file's own name. If
     * fileType cannot be parsed as a media type, toMediaTypeOrNull gives null and the part goes
     * out without a content type. The file is read only when the request body is written, so it
     * must still exist when the Observable is subscribed.
     */
    fun uploadAvatar(file: File, fileType: String): Observable<EmptyData> {
        val body = MultipartBody.Part.createFormData(
            "file", file.name, file.asRequestBody(fileType.toMediaTypeOrNull())
        )
        return mediaApi.uploadAvatar(authRepository.token, body).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    /**
     * This is fire and forget: the call runs in GlobalScope, so no screen's lifecycle cancels it,
     * and the caller can neither await it nor see the outcome. The only trace is the log line with
     * the result message.
     */
    fun setPushToken(pushTokenRequest: PushTokenRequest) {
        GlobalScope.launch {
            val result = CoroutineResult.safeApiCall {
                api.setPushToken(authRepository.token, pushTokenRequest)
            }
            log(result.message, MethodName = "setPushToken")
        }
    }


    /**
     * This returns the raw Response and clears nothing locally, so the user stored in preferences
     * stays until other code removes it.
     */
    suspend fun deleteAccount(deleteRequest: DeleteRequest): Response<Unit> =
        newApi.delete(authRepository.token, deleteRequest)

}
