/*
 * Plays a recorded class full screen, getting the class either as JSON from the intent or from the
 * repository by id, then starting the video view, casting and tracking. onCreate fills the
 * ViewModel, and only once the class is known does completeInitialization set up casting,
 * observers and playback. A start event is sent once per viewing, then a keep-alive event every 30
 * seconds on a main-thread Handler, until the user confirms closing or the activity is destroyed.
 * Closing sends a stop event, stores an offline record with the seconds watched and sets
 * preference flags that depend on how long the replay ran.
 */
package it.bradatix.buddyfit.navigation.streaming

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.exoplayer2.util.Util
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.managers.repositories.CoroutineResult.Companion.safeApiCall
import it.bradatix.buddyfit.models.ClassCategory
import it.bradatix.buddyfit.models.TrackingEvent
import it.bradatix.buddyfit.models.newModels.BuddyfitClass
import it.bradatix.buddyfit.models.requests.TrackOfflineRequest
import it.bradatix.buddyfit.navigation.classFeedback.WorkoutInfoForFeedback
import it.bradatix.buddyfit.navigation.streaming.tracking.TrackingUtil
import it.bradatix.buddyfit.navigation.streaming.view.ReplayStreamingVideoView
import it.bradatix.buddyfit.navigation.streaming.view.StreamingCloseDialog
import it.bradatix.buddyfit.utilities.DateUtil
import it.bradatix.buddyfit.utilities.cast.CastHelper
import it.bradatix.buddyfit.utilities.extensions.hideSystemUI
import kotlinx.coroutines.launch
import java.util.Date

@AndroidEntryPoint(StreamingActivity::class)
class ReplayStreamingActivity : Hilt_ReplayStreamingActivity() {

    /**
     * Lives in a ViewModel, so it survives rotation, and its isChangingConfiguration flag carries
     * the rotation signal from onDestroy to the next instance.
     */
    internal lateinit var model: ReplayStreamingViewModel

    private var castHelper: CastHelper? = null

    /**
     * Wall-clock start of the current viewing. It stays null until sendStartStreamingEvent runs
     * and is restored from saved state after recreation. Both the stop record and the feedback
     * rules measure from it.
     */
    private var startStreamingDate: Date? = null
    private var trackRequestHandler: Handler? = null

    /**
     * Kept so that onDestroy can dismiss a dialog that is still open.
     */
    private var closeDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a key written by onSaveInstanceState is read, so a fresh launch leaves the date
        // null instead of getLong's default of 0 becoming the epoch.
        startStreamingDate = savedInstanceState?.takeIf { it.containsKey("start_streaming_date") }
            ?.let { Date(it.getLong("start_streaming_date")) }
        setContentView(R.layout.activity_streaming_replay)
        hideSystemUI()

        findViewById<ReplayStreamingVideoView>(R.id.replayStreamingVideoView)?.onClickClose = {
            onBackPressed()
        }

        model = ViewModelProvider(this).get(ReplayStreamingViewModel::class.java)
        // Set again from the intent on every creation, rotation included, and the observer
        // registered in observers passes it to the video view.
        model.replayVideoUri.value = intent?.getStringExtra("video_uri")

        val buddyfitClass = intent?.getStringExtra("class")?.let {
            Gson().fromJson(it, BuddyfitClass::class.java)
        }

        // Without class JSON the class is fetched by the intent id, and initialization waits for
        // that call. A failed call opens the close dialog through onBackPressed instead.
        if (buddyfitClass == null) {
            lifecycleScope.launch {
                val intentId = intent?.getStringExtra("id")
                when (val result = safeApiCall { repository.userClass.getReplayCor(intentId) }) {
                    is CoroutineResult.Success -> {
                        // A success with null data still continues, leaving the class null in the
                        // ViewModel.
                        model.buddyfitClass.value = result.data?.toBuddyfitClass()
                        completeInitialization()
                    }
                    else -> onBackPressed()
                }
            }
        } else {
            model.buddyfitClass.value = buddyfitClass
            completeInitialization()
        }
    }

    /**
     * Runs only after the class is in the ViewModel, because the cast URL fetch, the start event
     * and the video view all read it.
     */
    private fun completeInitialization() {
        initCast()

        observers()
        startReplay()

    }

    private fun initCast() {
        // Cast is set up only in the google build
        if ("google" != "google") {
            return
        }
        // A network URI is cast as it is. Otherwise the streaming URL is fetched by class id, and
        // casting is set up only if that call succeeds, so a failure leaves no cast helper.
        if (model.replayVideoUri.value?.startsWith("http") == true){
            model.replayStreamingUrl.value = model.replayVideoUri.value
            setupCast()
        } else {
            lifecycleScope.launch {
                when (val result = safeApiCall {
                    repository.userClass.getReplayStreamingCor(model.buddyfitClass.value?._id)
                }) {
                    is CoroutineResult.Success -> {
                        model.replayStreamingUrl.value = result.data?.videoUrl
                        setupCast()
                    }
                    else -> {}
                }
            }
        }
    }

    private fun setupCast() {
        // The helper reports session changes here. postValue can be called from any thread, and
        // entering a cast session also logs a tracking event.
        castHelper = CastHelper(this) {
            when (it) {
                CastHelper.Companion.State.LOCAL -> model.isCast.postValue(false)
                CastHelper.Companion.State.CAST -> {
                    model.isCast.postValue(true)
                    setEvent(TrackingEvent.Companion.Live.buddyfit_chromecast)
                }
                else -> {}
            }
        }

        findViewById<MediaRouteButton>(R.id.streamingVideoCast)?.let {
            castHelper?.setMediaRouteButton(it)
        }
        // Registered only once the helper exists.
        model.isCast.observe(this, ::observeIsCast)
        findViewById<ReplayStreamingVideoView>(R.id.replayStreamingVideoView)?.onCastPlay = {
            castHelper?.play()
        }
        findViewById<ReplayStreamingVideoView>(R.id.replayStreamingVideoView)?.onCastPause = {
            castHelper?.pause()
        }
        // The view's own cast control clicks the media route button, so both open the same route
        // chooser.
        findViewById<ReplayStreamingVideoView>(R.id.replayStreamingVideoView)?.onClickCast = {
            findViewById<MediaRouteButton>(R.id.streamingVideoCast)?.performClick()
        }
    }

    private fun observers() {
        model.state.observe(this, ::observeState)
        model.replayVideoUri.observe(this) {
            findViewById<ReplayStreamingVideoView>(R.id.replayStreamingVideoView)?.replayUri = it
        }
    }

    private fun startReplay() {
        findViewById<ReplayStreamingVideoView>(R.id.replayStreamingVideoView)?.replayUri = model.replayVideoUri.value
        findViewById<ReplayStreamingVideoView>(R.id.replayStreamingVideoView)?.buddyfitClass = model.buddyfitClass.value
        findViewById<ReplayStreamingVideoView>(R.id.replayStreamingVideoView)?.prepareAndPlay()
        sendStartStreamingEvent()
    }

    private fun sendStartStreamingEvent() {
        // A rotation recreates the activity but keeps the ViewModel, and onDestroy sets this flag.
        // The new instance then skips a second start event and clears the flag, so the next real
        // start is tracked. It keeps the restored start date and restarts the keep-alive.
        if (model.isChangingConfiguration) {
            model.isChangingConfiguration = false
            trackRequestHandler = Handler(Looper.getMainLooper())
            trackRequestHandler?.postDelayed(::sendContinueStreamingEvent, 30000)
            return
        }
        startStreamingDate = Date()

        // The cast flag is read at the moment playback starts, and a null value counts as local.
        TrackingUtil.startStreamEvent(model.buddyfitClass.value?._id, true, model.isCast.value ?: false, lifecycleScope, repository)

        // Keep-alive tracking every 30 seconds
        trackRequestHandler = Handler(Looper.getMainLooper())
        // The callback reposts itself every 30 seconds. The removeCallbacksAndMessages calls in
        // sendStopStreamingEvent and onDestroy end the chain.
        trackRequestHandler?.postDelayed(::sendContinueStreamingEvent, 30000)
    }

    private fun sendContinueStreamingEvent() {
        TrackingUtil.continueStreamEvent(lifecycleScope, repository)
        trackRequestHandler?.postDelayed(::sendContinueStreamingEvent, 30000)
    }

    private fun sendStopStreamingEvent() {
        TrackingUtil.stopStreamEvent(repository)

        startStreamingDate?.time?.let { startTime ->
            val durationSecond = (Date().time - startTime) / 1000

            // The start time is passed as its millisecond count in text. For example, a start at
            // 1,000,000 ms and a stop at 1,095,500 ms give 95 seconds, because integer division
            // drops the remainder.
            val offlineRequest = TrackOfflineRequest(
                startTime.toString(),
                repository.user.user?._id,
                model.buddyfitClass.value?._id,
                true,
                durationSecond.toInt()
            )
            TrackingUtil.saveOfflineTrackRequest(offlineRequest, this)
        }
        // Ends the keep-alive chain, so no continue event follows the stop event.
        trackRequestHandler?.removeCallbacksAndMessages(null)
    }

    private fun observeIsCast(isCast: Boolean) {
        findViewById<ReplayStreamingVideoView>(R.id.replayStreamingVideoView)?.isCast = isCast
        // When casting turns on, the video is handed to the helper unless the view is still
        // WAITING. observeState covers the other order, where casting starts first and the state
        // leaves WAITING later.
        if (isCast && model.state.value != ReplayStreamingVideoView.Companion.State.WAITING) {
            castHelper?.autoPlay = true
            castHelper?.buddyfitClass = model.buddyfitClass.value
            castHelper?.videoUrl = model.replayStreamingUrl.value
            castHelper?.showVideo()
        }
    }

    private fun observeState(state: ReplayStreamingVideoView.Companion.State) {
        if (model.isCast.value == true && state != ReplayStreamingVideoView.Companion.State.WAITING) {
            castHelper?.autoPlay = true
            castHelper?.buddyfitClass = model.buddyfitClass.value
            castHelper?.videoUrl = model.replayStreamingUrl.value
            castHelper?.showVideo()
        }
    }

    override fun onResume() {
        super.onResume()
        findViewById<ReplayStreamingVideoView>(R.id.replayStreamingVideoView)?.onResume()
    }

    override fun onPause() {
        super.onPause()
        // From API 24 an activity can be paused while still visible in multi-window mode, so
        // playback is stopped in onPause only on older versions and in onStop otherwise.
        if (Util.SDK_INT < 24) {
            findViewById<ReplayStreamingVideoView>(R.id.replayStreamingVideoView)?.onStop()
        }
    }

    override fun onStop() {
        super.onStop()
        if (Util.SDK_INT >= 24) {
            findViewById<ReplayStreamingVideoView>(R.id.replayStreamingVideoView)?.onStop()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        startStreamingDate?.let { outState.putLong("start_streaming_date", it.time) }
    }

    override fun onDestroy() {
        trackRequestHandler?.removeCallbacksAndMessages(null)
        // The flag is set before the ViewModel passes to the recreated activity, which then skips
        // a second start event.
        if (isChangingConfigurations) {
            model.isChangingConfiguration = true
        }

        // A rotation keeps casting, as on the live screen.
        if (!isChangingConfigurations) castHelper?.stopSession()
        // The helper is released on every destroy, while the session itself is stopped only when
        // the activity is not being recreated.
        castHelper?.release()
        closeDialog?.dismiss()

        super.onDestroy()
    }

    /**
     * Back never finishes the screen directly. Only confirming in the dialog runs
     * closingOperations.
     */
    override fun onBackPressed() {
        showCloseDialog()
    }

    private fun showCloseDialog() {
        // The first action confirms closing, and the second keeps watching and only logs an event.
        closeDialog = StreamingCloseDialog(
            this,
            { closingOperations() },
            {  setEvent(TrackingEvent.Companion.Replay.replay_popup_continue) }
        )
        closeDialog?.show()
    }

    /**
     * The stop record runs before the feedback rules. Both read startStreamingDate, and finish
     * comes last.
     */
    private fun closingOperations() {
        sendStopStreamingEvent()
        setupFeedbackAndSuggestions()
        finish()
    }

    private fun setupFeedbackAndSuggestions() {
        // Without a class id, no feedback or suggestion flag is set.
        val workoutId = model.buddyfitClass.value?._id ?: return
        // With no start date, nothing is recorded. This happens when the replay has not started
        // yet.
        startStreamingDate?.let {
            val workoutDuration = System.currentTimeMillis() - it.time
            // The class duration is in minutes, converted to milliseconds. For example, 45 minutes
            // gives 2,700,000 ms, so the 30% threshold below is 810,000 ms, or 13.5 minutes. A
            // missing duration gives 0, so any positive viewing time passes that threshold.
            val totalDuration = (model.buddyfitClass.value?.attributes?.duration ?: 0) * 60 * 1000

            // Feedback is requested only after more than 600,000 ms, or 10 minutes, of viewing,
            // whatever the class length.
            if (workoutDuration > 10 * 60 * 1000) {
                repository.preferences.setShowFeedbackForWorkout(
                    WorkoutInfoForFeedback(workoutId, true))
            }

            // A stretching suggestion is stored only for strength or cardio categories, using the
            // same 30% threshold.
            if (ClassCategory.strength.contains(model.buddyfitClass.value?.attributes?.categoryKey) ||
                ClassCategory.cardio.contains(model.buddyfitClass.value?.attributes?.categoryKey)
            ) {
                if (workoutDuration > totalDuration * 0.3) {
                    repository.preferences.setWorkoutIdForSuggestedStretching(workoutId)
                }
            }

            if (workoutDuration > totalDuration * 0.3) {
                // A value of "showed" is left unchanged. Any other value becomes "show", so the
                // suggestion is not queued again once it has been marked as shown.
                if (repository.preferences.disneyChallengeSuggestions != "showed") {
                    repository.preferences.disneyChallengeSuggestions = "show"
                }

                repository.preferences.setShouldCheckXmasContestNewTicket(true)

                // Records today's date as a UTC date string, together with the ticket-check flag
                // set above.
                repository.preferences.lastWorkoutDateForXmasContest = DateUtil.dateUTCToDateString(Date())
            }
        }
    }
}
