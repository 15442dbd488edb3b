package it.bradatix.buddyfit.navigation.streaming.tracking

import android.content.Context
import it.bradatix.buddyfit.managers.prefs.Preferences
import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.models.requests.TrackOfflineRequest
import it.bradatix.buddyfit.models.requests.TrackRequest
import it.bradatix.buddyfit.utilities.extensions.log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response

/**
 * Watch-time tracking of streamed classes: start, a continue every 30 s from the streaming
 * screens, and stop, each sent through repository.tracking and written to the log. It also keeps
 * where the current workout was picked from, and saves watched classes locally.
 */
object TrackingUtil {

    /**
     * The list or screen a workout was opened from.
     */
    enum class WorkoutSelectedFrom {
        TodayNextLives,
        TodayPerfectForYou,
        TodayDownloadedClasses,
        TodayActivity,
        TodaySuggest,
        ExploreNextLives,
        ExploreHomeFitness,
        ExploreHomeYoga,
        ExploreHomeClassesForYou,
        ExploreCompanyClasses,
        ExploreResearch,
        FitnessSectionDownloadedClasses,
        FitnessSectionTopClasses,
        FitnessSectionClassesAvailable,
        FitnessResearch,
        LiveCalendar,
        ClassDetail,
        CategoryDetail,
        TrainerDetail,
        StretchingSuggestedClasses,
        Onboarding
    }

    private const val LOG_TAG = "tracking"

    /**
     * Stays set until the next call, and is reported with the next stream start.
     */
    private var selectedFrom: WorkoutSelectedFrom? = null

    // The stream in progress, set by startStreamEvent.
    private var classId: String? = null
    private var isOffline: Boolean = false
    private var isCast: Boolean = false

    fun setSelectedFrom(from: WorkoutSelectedFrom?) {
        selectedFrom = from
    }

    fun startStreamEvent(
        classId: String?,
        isOffline: Boolean,
        isCast: Boolean,
        scope: CoroutineScope,
        repository: Repository
    ) {
        this.classId = classId
        this.isOffline = isOffline
        this.isCast = isCast
        log("start class=$classId offline=$isOffline cast=$isCast from=${selectedFrom?.name}", LOG_TAG)
        scope.launch {
            send("start") { repository.tracking.startStreamingClass(trackRequest()) }
        }
    }

    fun continueStreamEvent(scope: CoroutineScope, repository: Repository) {
        log("continue class=$classId", LOG_TAG)
        scope.launch {
            send("continue") { repository.tracking.continueStreamingClass(trackRequest()) }
        }
    }

    /**
     * Runs outside the screen's scope, since the screen is usually closing when it stops.
     */
    fun stopStreamEvent(repository: Repository) {
        log("stop class=$classId", LOG_TAG)
        CoroutineScope(Dispatchers.Main).launch {
            send("stop") { repository.tracking.stopStreamingClass(trackRequest()) }
        }
    }

    /**
     * Appends the watched class to the ones saved in the preferences.
     */
    fun saveOfflineTrackRequest(trackOfflineRequest: TrackOfflineRequest, context: Context) {
        val preferences = Preferences(context, "prefs")
        val saved = preferences.getOfflineTrackingRequests() ?: TrackingOfflineSavedRequests()
        saved.requests.add(trackOfflineRequest)
        preferences.setOfflineTrackingRequests(saved)
    }

    /**
     * The stream in progress; isOffline (a replay or a download, not the live) is sent as isReplay.
     */
    private fun trackRequest(): TrackRequest = TrackRequest(classId, isOffline, isCast)

    /**
     * A failed or refused call is only logged: tracking never interrupts the class.
     */
    private suspend fun send(event: String, call: suspend () -> Response<Unit>) {
        try {
            val response = call()
            if (!response.isSuccessful) log("$event failed: ${response.code()}", LOG_TAG)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            log("$event failed: ${e.message}", LOG_TAG)
        }
    }
}
