package it.bradatix.buddyfit.navigation.running

import android.widget.RelativeLayout

import com.cloudinary.android.callback.ErrorInfo
import com.cloudinary.android.callback.UploadCallback

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.models.TrackingEvent
import it.bradatix.buddyfit.models.running.requests.RunningRideRequest
import it.bradatix.buddyfit.utilities.extensions.log

import kotlinx.coroutines.delay

/*
 * The steps of RunningMapFragment that run after a dialog, a tap on stop or an upload.
 */

/**
 * A plain tap on stop shows the hint to hold the button; after 2 s the alert slides back.
 */
suspend fun onStopHeld(fragment: RunningMapFragment) {
    delay(2000)
    fragment.view?.findViewById<RelativeLayout>(R.id.alert)?.animate()?.translationY(0F)
}

/**
 * A run under 100 m is not saved: quitting ends the tracking and leaves the screen, past the back
 * block that a started run sets.
 */
fun quitShortRunAlert(fragment: RunningMapFragment) {
    fragment.stopService()
    fragment.superOnBackPressed()
}

/**
 * Keeping a short run goes on with it: only the hold hint is taken away.
 */
fun RunningMapFragment.cancelShortRunAlert() {
    view?.findViewById<RelativeLayout>(R.id.alert)?.animate()?.translationY(0F)
}

/**
 * onFinish gets the uploaded map's secure url, or null when the upload fails, so the ride is saved
 * either way.
 */
fun mapUploadCallback(onFinish: (secureUri: String?) -> Unit): UploadCallback = object : UploadCallback {
    override fun onStart(requestId: String?) {}

    override fun onProgress(requestId: String?, bytes: Long, totalBytes: Long) {}

    override fun onSuccess(requestId: String?, resultData: MutableMap<Any?, Any?>?) {
        onFinish(resultData?.get("secure_url") as? String)
    }

    override fun onError(requestId: String?, error: ErrorInfo?) {
        log(error?.description, "map upload")
        onFinish(null)
    }

    override fun onReschedule(requestId: String?, error: ErrorInfo?) {
        log(error?.description, "map upload")
    }
}

/**
 * Saves the ride. Once the backend has it, the tracking ends and the share screen opens with what
 * the user saw; a failure is shown and the run stays on screen, so stopping again retries.
 */
suspend fun sendRunRide(
    fragment: RunningMapFragment,
    time: String,
    km: String,
    minForKm: String,
    mapUrl: String?,
    request: RunningRideRequest
) {
    val running = fragment.repository?.running
    val result = if (running == null) null else CoroutineResult.safeApiCall { running.createRide(request) }
    fragment.setShowProgressSpinner(false)
    if (result is CoroutineResult.Success) {
        fragment.setEvent(TrackingEvent.Companion.Running.runningDuration(time))
        fragment.setEvent(TrackingEvent.Companion.Running.runningDistance(km))
        fragment.stopService()
        fragment.goToShareRun(km, time, minForKm, mapUrl.orEmpty())
    } else if (fragment.isAdded) {
        fragment.showErrorMessage(result?.message ?: fragment.getString(R.string.running_save_error))
    }
}

/**
 * The answer to a disclosure dialog runs only while the screen is still there.
 */
fun RunningMapFragment.dialogDisclosure(action: () -> Unit): () -> Unit = { if (isAdded) action() }

fun RunningMapFragment.dialogDisclosureNegative(action: () -> Unit): () -> Unit = { if (isAdded) action() }
