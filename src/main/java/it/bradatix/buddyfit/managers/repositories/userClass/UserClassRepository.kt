package it.bradatix.buddyfit.managers.repositories.userClass

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import it.bradatix.buddyfit.managers.network.UserClassApi
import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.models.LiveFilters
import it.bradatix.buddyfit.models.UserClass
import it.bradatix.buddyfit.models.requests.ClassFeedbackRequest
import it.bradatix.buddyfit.models.requests.ReplayBookingRequest
import it.bradatix.buddyfit.models.responses.ApiNewBody
import it.bradatix.buddyfit.models.responses.EnrollResponse
import it.bradatix.buddyfit.models.responses.ReplayStreamingResponse
import it.bradatix.buddyfit.models.responses.SuggestedStretchingResponse
import retrofit2.Response

/**
 * Live classes and replays. Each call reads the current token and returns the raw Response, so
 * callers check isSuccessful themselves (usually through CoroutineResult.safeApiCall). The
 * listener-based calls run on the IO scheduler and report on the Android main thread.
 */
class UserClassRepository constructor(val repository: Repository) {
    private val api: UserClassApi = repository.apis.userClass
    private val authRepository = repository.auth

    /**
     * Classes of one day (all coming classes when date is null), narrowed by the live filters.
     */
    suspend fun getClassesCor(date: String? = null, liveFilters: LiveFilters? = null): Response<ApiNewBody<List<UserClass?>>> {
        return api.getClasses(
            authRepository.token,
            date,
            liveFilters?.categories,
            liveFilters?.trainers,
            liveFilters?.times,
            liveFilters?.durations,
            liveFilters?.equipments,
            liveFilters?.levels
        )
    }

    suspend fun getClassCor(id: String?): Response<UserClass> {
        return api.getClass(authRepository.token, id)
    }

    suspend fun getReplayCor(id: String?): Response<UserClass> {
        return api.getReplay(authRepository.token, id)
    }

    /**
     * The replay's playable URL, in videoUrl.
     */
    suspend fun getReplayStreamingCor(id: String?): Response<ReplayStreamingResponse> {
        return api.getReplayStreaming(authRepository.token, id)
    }

    suspend fun setComingLiveClassBooking(id: String?): Response<EnrollResponse> {
        return api.setComingLiveClassBooking(authRepository.token, id)
    }

    suspend fun deleteComingLiveClassBooking(id: String?): Response<EnrollResponse> {
        return api.deleteComingLiveClassBooking(authRepository.token, id)
    }

    suspend fun followClass(id: String?): Response<Unit> {
        return api.followClass(authRepository.token, id)
    }

    suspend fun unfollowClass(id: String?): Response<Unit> {
        return api.unfollowClass(authRepository.token, id)
    }

    /**
     * Books a replay-only class; the request carries when the reminder should be sent.
     */
    suspend fun setReplayBooking(id: String?, replayBookingRequest: ReplayBookingRequest): Response<EnrollResponse> {
        return api.setReplayBooking(authRepository.token, id, replayBookingRequest)
    }

    suspend fun deleteReplayBooking(id: String?): Response<EnrollResponse> {
        return api.deleteReplayBooking(authRepository.token, id)
    }

    suspend fun getSuggestedStretching(workoutId: String): Response<SuggestedStretchingResponse> {
        return api.getSuggestedStretching(authRepository.token, workoutId)
    }

    fun getClass(id: String, listener: UserClassListener.GetOne) {
        api.getClassObservable(authRepository.token, id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ listener.onGetClassFinished(it) }, { listener.onGetClassFailure(it) })
    }

    fun getReplay(id: String, listener: UserClassListener.GetOne) {
        api.getReplayObservable(authRepository.token, id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ listener.onGetClassFinished(it) }, { listener.onGetClassFailure(it) })
    }

    /**
     * Sends the rating of a live class or, with isReplay, of a replay. The caller subscribes; the
     * result is delivered on the Android main thread.
     */
    fun setFeedback(classId: String?, isReplay: Boolean, classFeedbackRequest: ClassFeedbackRequest): Observable<Unit> {
        val call = if (isReplay) {
            api.sendReplayFeedback(authRepository.token, classId, classFeedbackRequest)
        } else {
            api.sendClassFeedback(authRepository.token, classId, classFeedbackRequest)
        }
        return call
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }
}
