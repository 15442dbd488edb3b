package it.bradatix.buddyfit.navigation.workouts.workout

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf

import com.google.android.material.button.MaterialButton
import com.google.gson.Gson

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.managers.repositories.userClass.UserClassRepository
import it.bradatix.buddyfit.models.UserClass
import it.bradatix.buddyfit.models.xmasContest.XmasContest
import it.bradatix.buddyfit.models.xmasContest.responses.XmasContestsResponse
import it.bradatix.buddyfit.navigation.suggestions.SuggestionsFragment
import it.bradatix.buddyfit.navigation.workouts.workout.download.WorkoutDownloadUtil
import it.bradatix.buddyfit.utilities.extensions.log
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

import okhttp3.ResponseBody.Companion.toResponseBody

import retrofit2.Response

// The class detail's requests and what follows them. The *Call functions return the answer of
// their request (the booking ones only tell success or failure), the *Done ones reload the class.

private fun Response<*>.toUnit(): Response<Unit> =
    if (isSuccessful) Response.success(Unit, raw()) else Response.error(errorBody() ?: "".toResponseBody(), raw())

suspend fun bookClassCall(repository: UserClassRepository, id: String?): Response<Unit> =
    BookClassRequest(repository, id.orEmpty())().toUnit()

suspend fun deleteBookClassCall(repository: UserClassRepository, id: String?): Response<Unit> =
    DeleteBookClassRequest(repository, id.orEmpty())().toUnit()

suspend fun bookReplayClassCall(repository: UserClassRepository, id: String?, sendNotificationAt: String): Response<Unit> =
    BookReplayClassRequest(repository, id.orEmpty(), sendNotificationAt)().toUnit()

suspend fun deleteReplayBookClassCall(repository: UserClassRepository, id: String?): Response<Unit> =
    DeleteReplayBookClassRequest(repository, id.orEmpty())().toUnit()

suspend fun bookClassDone(fragment: WorkoutFragment) = BookClassRefresh(fragment)()

suspend fun deleteBookClassDone(fragment: WorkoutFragment) = DeleteBookClassRefresh(fragment)()

suspend fun bookReplayClassDone(fragment: WorkoutFragment) = BookReplayClassRefresh(fragment)()

suspend fun deleteReplayBookClassDone(fragment: WorkoutFragment) = DeleteReplayBookClassRefresh(fragment)()

suspend fun xmasContestsCall(repository: Repository): Response<XmasContestsResponse> = XmasContestsRequest(repository)()

suspend fun xmasContestCall(repository: Repository, contest: XmasContest): Response<XmasContest> = XmasContestRequest(repository, contest)()

/**
 * The playable address of the class: the API serves one streaming address per class
 * (replays/{id}/streaming), used for the live and the replay alike.
 */
suspend fun getStreamingUrlCall(isReplay: Boolean, repository: UserClassRepository, id: String?): Response<String> {
    val response = repository.getReplayStreamingCor(id)
    val url = response.body()?.videoUrl
    log("streaming ${if (isReplay) "replay" else "live"} $id", "streaming")
    return if (response.isSuccessful && url != null) Response.success(url, response.raw())
    else Response.error(response.errorBody() ?: "".toResponseBody(), response.raw().newBuilder().code(if (response.isSuccessful) 404 else response.code()).build())
}

/**
 * Opens the streaming screen of the class (an activity of the streaming part, named by class name).
 */
fun getStreamingUrlDone(fragment: WorkoutFragment, result: CoroutineResult<String?>, isReplay: Boolean) {
    val context = fragment.context ?: return
    val activity = if (isReplay) "ReplayStreamingActivity" else "LiveStreamingActivity"
    val intent = Intent().setClassName(context, "it.bradatix.buddyfit.navigation.streaming.$activity")
        .putExtra("video_uri", result.data)
        .putExtra("id", fragment.idClass)
        .putExtra("class", fragment.buddyfitClass?.let { Gson().toJson(it) })
    try {
        fragment.startActivity(intent)
    } catch (e: Exception) {
        log(e.message, "streaming")
    }
}

/**
 * Follows or unfollows the class, then plays the heart and flips the button.
 */
suspend fun followClassRequest(fragment: WorkoutFragment, repository: UserClassRepository, userClass: UserClass?) {
    val follow = fragment.view?.findViewById<MaterialButton>(R.id.followClass)?.isSelected != true
    val id = userClass?._id
    val result = CoroutineResult.safeApiCall { if (follow) repository.followClass(id) else repository.unfollowClass(id) }
    if (result is CoroutineResult.Success && fragment.view != null) {
        userClass?.attributes?.isFollowed = follow
        fragment.updateFollowClassButton()
    }
}

/**
 * Draws the download button of a replay by its state, and sets what a tap does: download, cancel
 * or delete the offline copy.
 */
fun offlineClassButtonUpdate(status: WorkoutFragment.OfflineClassStatus, fragment: WorkoutFragment, percentage: Int?) {
    val view = fragment.view ?: return
    val context = view.context
    val button = view.findViewById<MaterialButton>(R.id.downloadClass) ?: return
    view.findViewById<RelativeLayout>(R.id.downloadClassButton)?.visibility = View.VISIBLE
    when (status) {
        WorkoutFragment.OfflineClassStatus.NotDownloaded -> {
            button.text = context.getString(R.string.offline_classes_download)
            button.setSafeOnClickListener {
                val buddyfitClass = fragment.buddyfitClass
                WorkoutDownloadUtil.addWorkoutToDownloadQueue(buddyfitClass, fragment.userClass?.attributes?.downloadUrl)
            }
        }
        WorkoutFragment.OfflineClassStatus.Waiting -> {
            button.text = context.getString(R.string.offline_classes_waiting)
            button.setSafeOnClickListener { fragment.cancelDownloadWorkout() }
        }
        WorkoutFragment.OfflineClassStatus.Downloading -> {
            button.text = context.getString(R.string.offline_classes_downloading, (percentage ?: 0).toString())
            button.setSafeOnClickListener { fragment.cancelDownloadWorkout() }
        }
        WorkoutFragment.OfflineClassStatus.Downloaded -> {
            button.text = context.getString(R.string.offline_classes_downloaded)
            button.setSafeOnClickListener {
                WorkoutDownloadUtil.deleteFile(fragment.idClass)
                offlineClassButtonUpdate(WorkoutFragment.OfflineClassStatus.NotDownloaded, fragment, null)
            }
        }
    }
    button.setTextColor(ContextCompat.getColor(context, R.color.lightWhite))
}

/**
 * What the reviews list asks the screen: the class's reviews are shown in place, so a tap on a
 * review only goes to the log.
 */
fun reviewsCallback(fragment: WorkoutFragment): (String?) -> Unit = { idReview ->
    log("review $idReview of ${fragment.idClass}", "reviews")
}

/** Analytics (the class's view for the ads SDK): no SDK here, it goes to the log. */
fun WorkoutFragment.setFacebookEventSearch() {
    log("class_details ${idClass}", "facebook")
}

/**
 * After a streamed class, the streaming screen leaves the class to ask feedback for: when it is
 * this class, the class feedback screen opens once. A class it leaves for stretching opens the
 * stretching suggestions for it once (under the feedback).
 */
fun WorkoutFragment.showFeedbackAndSuggestionsIfNeeded() {
    val preferences = repository?.preferences ?: return
    preferences.getWorkoutIdForSuggestedStretching()?.let { workoutId ->
        preferences.setWorkoutIdForSuggestedStretching(null)
        navController?.navigate(R.id.action_to_suggestionsFragment, bundleOf(SuggestionsFragment.SUGGESTIONS_TYPE to SuggestionsFragment.SuggestionsType.Stretching.toString(), SuggestionsFragment.WORKOUT_ID_FOR_SUGGESTED_STRETCHING to workoutId))
    }
    val info = preferences.getShowFeedbackForWorkout() ?: return
    if (info.id != idClass) return
    preferences.setShowFeedbackForWorkout(null)
    navController?.navigate(R.id.action_to_classFeedbackFragment, bundleOf("id" to idClass, "class" to Gson().toJson(userClass), "is_replay" to (arguments?.getBoolean("is_replay") == true)))
}
