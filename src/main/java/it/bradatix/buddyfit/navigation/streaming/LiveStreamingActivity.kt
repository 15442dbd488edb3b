/*
 * Hosts a live class: loads the class from an intent JSON extra or, failing that, from the
 * repository by id, then wires the cast helper, the view model's LiveData observers, the view
 * callbacks and the start of tracking, in that order. The view model holds state shared by the
 * player, chat list, reactions and send box, and the activity reacts to it by resizing and
 * orienting the player. ChatHelper pushes messages and reactions into the model, which the
 * observers forward to the views. A main-looper handler sends a tracking heartbeat every 30 s
 * until the user confirms close or the activity is destroyed. On close, elapsed time decides which
 * feedback and suggestion preferences are set.
 */
package it.bradatix.buddyfit.navigation.streaming

import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.exoplayer2.util.Util
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import it.bradatix.buddyfit.BuildConfig
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.models.ClassCategory
import it.bradatix.buddyfit.models.TrackingEvent
import it.bradatix.buddyfit.models.newModels.BuddyfitClass
import it.bradatix.buddyfit.models.requests.TrackOfflineRequest
import it.bradatix.buddyfit.navigation.base.BaseActivity
import it.bradatix.buddyfit.navigation.classFeedback.WorkoutInfoForFeedback
import it.bradatix.buddyfit.navigation.streaming.tracking.TrackingUtil
import it.bradatix.buddyfit.navigation.streaming.view.LiveStreamingVideoView
import it.bradatix.buddyfit.navigation.streaming.view.StreamingCloseDialog
import it.bradatix.buddyfit.navigation.streaming.view.StreamingMessageListView
import it.bradatix.buddyfit.navigation.streaming.view.StreamingReactionsView
import it.bradatix.buddyfit.navigation.streaming.view.StreamingSendMessageView
import it.bradatix.buddyfit.navigation.streaming.view.StreamingShowReactionsView
import it.bradatix.buddyfit.utilities.DateUtil
import it.bradatix.buddyfit.utilities.cast.CastHelper
import it.bradatix.buddyfit.utilities.extensions.hideSystemUI
import it.bradatix.buddyfit.utilities.extensions.landscapeWithRotation
import it.bradatix.buddyfit.utilities.extensions.log
import it.bradatix.buddyfit.utilities.extensions.portrait
import it.bradatix.buddyfit.utilities.extensions.portraitWithRotation
import it.bradatix.buddyfit.utilities.extensions.showSystemUI
import it.bradatix.buddyfit.utilities.extensions.toPx
import it.bradatix.buddyfit.utilities.OnSwipeTouchListener
import kotlinx.coroutines.launch
import java.util.Date
import java.util.Locale

@AndroidEntryPoint(BaseActivity::class)
class LiveStreamingActivity : Hilt_LiveStreamingActivity() {

    /**
     * Assigned in onCreate before any other use; it outlives rotations, so its
     * isChangingConfiguration flag carries across one recreation.
     */
    lateinit var model: LiveStreamingViewModel
    private val chatHelper = ChatHelper()
    /**
     * Stays null on non-"google" flavors, so every use goes through a safe call.
     */
    private var castHelper: CastHelper? = null
    private var closeDialog: Dialog? = null
    /**
     * Set when a fresh start event is sent, and restored from the saved state after a rotation;
     * the close logic and the offline track request read it, and both skip their work while it is
     * null.
     */
    private var startStreamingDate: Date? = null
    /**
     * Created by sendStartStreamingEvent; onDestroy and sendStopStreamingEvent clear all of its
     * pending callbacks.
     */
    private var trackRequestHandler: Handler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_streaming_live)

        // A landscape layout is treated as fullscreen, so the system bars are hidden only there.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideSystemUI()
        } else {
            showSystemUI()
        }

        model = ViewModelProvider(this).get(LiveStreamingViewModel::class.java)
        // Only present after a rotation, since onSaveInstanceState writes the key only when a
        // start date exists.
        startStreamingDate = savedInstanceState?.takeIf { it.containsKey("start_streaming_date") }
            ?.let { Date(it.getLong("start_streaming_date")) }
        model.videoUri.value = intent?.getStringExtra("video_uri")

        val gsonClass = intent?.getStringExtra("class")
        val userClass = if (gsonClass != null) Gson().fromJson(gsonClass, BuddyfitClass::class.java) else null

        // Without a class extra the class is fetched by id; any non-success result finishes the
        // activity, so completeInitialization runs only once buddyfitClass holds a value.
        if (userClass == null) {
            lifecycleScope.launch {
                val id = intent?.getStringExtra("id")
                val result = CoroutineResult.safeApiCall {
                    repository.userClass.getClassCor(id)
                }
                when (result) {
                    is CoroutineResult.Success -> {
                        model.buddyfitClass.value = result.data?.toBuddyfitClass()
                        completeInitialization()
                    }
                    else -> finish()
                }
            }
        } else {
            model.buddyfitClass.value = userClass
            completeInitialization()
        }
    }

    /**
     * Cast setup comes first so the cast callback exists before observers react to isCast;
     * sendStartStreamingEvent comes last because it reads the class id and the current isCast
     * value.
     */
    private fun completeInitialization() {
        initCast()
        observers()
        listeners()
        sendStartStreamingEvent()
    }

    private fun initCast() {

        // On other flavors castHelper stays null, isCast is never posted from here, and the cast
        // play, pause and stop calls do nothing.
        if (BuildConfig.FLAVOR == "google") {
            castHelper = CastHelper(this) {
                when (it) {
                    // postValue is used because the state callback may run off the main thread;
                    // the observer then runs on the main thread.
                    CastHelper.Companion.State.LOCAL -> model.isCast.postValue(false)
                    CastHelper.Companion.State.CAST -> {
                        model.isCast.postValue(true)
                        // Every switch to the CAST state records one chromecast tracking event.
                        setEvent(TrackingEvent.Companion.Live.buddyfit_chromecast)
                    }
                    else -> {}
                }
            }
            castHelper?.setMediaRouteButton(findViewById<MediaRouteButton>(R.id.streamingVideoCast))
        } else {
            return
        }
    }

    /**
     * Each LiveData observer fires at once with the current value once the activity is started, so
     * the class already stored in the model reaches observeUserClass without a further post.
     */
    private fun observers() {
        model.isCast.observe(this) { observeIsCast(it) }
        model.isCollapsed.observe(this) { findViewById<LiveStreamingVideoView>(R.id.streamingVideoView)?.isCollapsed = it }
        model.buddyfitClass.observe(this) { observeUserClass(it) }
        model.videoUri.observe(this) { findViewById<LiveStreamingVideoView>(R.id.streamingVideoView)?.streamUrl = it }
        model.messages.observe(this) { findViewById<StreamingMessageListView>(R.id.streamingMessageListView)?.addAllMessages(it) }
        model.lastMessage.observe(this) { findViewById<StreamingMessageListView>(R.id.streamingMessageListView)?.addMessage(it) }
        model.reactions.observe(this) { findViewById<StreamingReactionsView>(R.id.streamingReactionsView)?.addAllReactions(it) }
        model.lastReaction.observe(this) {
            findViewById<StreamingReactionsView>(R.id.streamingReactionsView)?.addReaction(it)
            findViewById<StreamingShowReactionsView>(R.id.streamingShowReactionsView)?.addReaction(it)
        }
        model.state.observe(this) { observeState(it) }
        model.messagesCount.observe(this) { findViewById<StreamingMessageListView>(R.id.streamingMessageListView)?.updateCount(it) }
    }

    /**
     * Views are looked up on each call with findViewById; a missing view makes the safe call skip
     * that callback.
     */
    private fun listeners() {
        findViewById<LiveStreamingVideoView>(R.id.streamingVideoView)?.onSetFullscreen = {
            if (it) landscapeWithRotation()
            else portraitWithRotation()
        }

        // Collapse or expand responds only to a local (non-cast) player in portrait; in landscape
        // or while casting the tap does nothing.
        findViewById<LiveStreamingVideoView>(R.id.streamingVideoView)?.onClickCollapseOrExpand = {
            if (model.isCast.value != true && resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (model.isCollapsed.value == true) expandTotallyVideo()
                else collapseVideo()
            }
        }

        findViewById<LiveStreamingVideoView>(R.id.streamingVideoView)?.onPhaseChange = {
            findViewById<StreamingMessageListView>(R.id.streamingMessageListView)?.setStreamingPhase(it)
        }

        findViewById<StreamingMessageListView>(R.id.streamingMessageListView)?.onSetFullscreen = {
            if (it) landscapeWithRotation()
            else portraitWithRotation()
        }

        findViewById<StreamingMessageListView>(R.id.streamingMessageListView)?.onSendMessage = {
            chatHelper.sendMessage(it)
        }

        // Reads the class locale once, at setup time; without one it uses the device language, for
        // example "en".
        findViewById<StreamingMessageListView>(R.id.streamingMessageListView)?.setLang(
            model.buddyfitClass.value?.attributes?.locale ?: Locale.getDefault().language)

        findViewById<LiveStreamingVideoView>(R.id.streamingVideoView)?.onCastPlay = {
            castHelper?.play()
        }

        findViewById<LiveStreamingVideoView>(R.id.streamingVideoView)?.onCastPause = {
            castHelper?.pause()
        }

        findViewById<LiveStreamingVideoView>(R.id.streamingVideoView)?.onClickClose = { onBackPressed() }

        // The overlay cast button forwards to the hidden MediaRouteButton so the system route
        // chooser opens.
        findViewById<LiveStreamingVideoView>(R.id.streamingVideoView)?.onClickCast = {
            findViewById<MediaRouteButton>(R.id.streamingVideoCast)?.performClick()
        }

        findViewById<StreamingSendMessageView>(R.id.streamingSendMessageView)?.onSendMessage = {
            log(it, "chat/onSendMessage")
            chatHelper.sendMessage(it)
        }

        // Reactions show only while LIVE and the keyboard is hidden; the message list is told
        // about the keyboard only while LIVE.
        findViewById<StreamingSendMessageView>(R.id.streamingSendMessageView)?.onKeyboardVisibilityChange = {
            findViewById<StreamingReactionsView>(R.id.streamingReactionsView)?.isVisible =
                model.state.value == LiveStreamingVideoView.Companion.State.LIVE && !it
            if (model.state.value == LiveStreamingVideoView.Companion.State.LIVE)
                findViewById<StreamingMessageListView>(R.id.streamingMessageListView)?.updateKeyboardState(it)
        }

        findViewById<StreamingSendMessageView>(R.id.streamingSendMessageView)?.setKeyboardListener(this)

        // Swipe up gives the 64dp layout and swipe down the 266dp layout, under the same portrait,
        // non-cast rule as the tap.
        findViewById<LiveStreamingVideoView>(R.id.streamingVideoView)?.setOnTouchListener(object : OnSwipeTouchListener(this) {
            override fun onSwipeTop() {
                if (model.isCast.value != true && resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
                    expandTotallyVideo()
            }

            override fun onSwipeBottom() {
                if (model.isCast.value != true && resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
                    collapseVideo()
            }
        })
    }

    /**
     * Runs on every isCast change and once when first observed; the view first learns whether it
     * is casting.
     */
    private fun observeIsCast(isCast: Boolean) {
        findViewById<LiveStreamingVideoView>(R.id.streamingVideoView)?.isCast = isCast

        if (isCast) {
            // While WAITING nothing is sent to the receiver; observeState sends the video later,
            // once the state leaves WAITING.
            if (model.state.value != LiveStreamingVideoView.Companion.State.WAITING) {
                castHelper?.autoPlay = true
                castHelper?.buddyfitClass = model.buddyfitClass.value
                castHelper?.videoUrl = model.videoUri.value
                castHelper?.showVideo()
            }
        }

        // Casting while LIVE forces portrait and the 126dp layout; a return to local playback in
        // portrait uses the 266dp layout.
        if (model.state.value == LiveStreamingVideoView.Companion.State.LIVE) {
            if (isCast) portrait()
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (isCast) expandVideo()
                else collapseVideo()
            }
        }
    }

    /**
     * Mirrors observeIsCast from the state side, so the cast receiver gets the video whichever of
     * the two values changes last.
     */
    private fun observeState(state: LiveStreamingVideoView.Companion.State) {
        if (model.isCast.value == true && state != LiveStreamingVideoView.Companion.State.WAITING) {
            castHelper?.autoPlay = true
            castHelper?.buddyfitClass = model.buddyfitClass.value
            castHelper?.videoUrl = model.videoUri.value
            castHelper?.showVideo()
        }

        findViewById<StreamingReactionsView>(R.id.streamingReactionsView)?.isVisible = state == LiveStreamingVideoView.Companion.State.LIVE
        // The chat list and send box stay visible in every state; only the reactions bar depends
        // on LIVE.
        findViewById<StreamingMessageListView>(R.id.streamingMessageListView)?.isVisible = true
        findViewById<StreamingSendMessageView>(R.id.streamingSendMessageView)?.isVisible = true

        if (state == LiveStreamingVideoView.Companion.State.LIVE) {
            if (model.isCast.value == true) portrait()
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (model.isCast.value == true) expandVideo()
                else collapseVideo()
            }
        }
    }

    /**
     * Chat is wired only when a logged-in user exists; the callbacks are registered before init so
     * the first batch of messages and reactions is not missed.
     */
    private fun observeUserClass(userClass: BuddyfitClass) {
        repository.user.user?.let {
            chatHelper.setOnAllMessageReceived { model.addAllMessages(it) }
            chatHelper.setOnMessageReceived {
                log(it, "messages/onMessageReceived")
                model.addMessage(it)
                // Incoming messages are marked read only in portrait, where the chat list is on
                // screen next to the player.
                if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) chatHelper.setRead()
                chatHelper.countMessage()
            }
            chatHelper.setOnAllReactionReceived {
                log(it, "messages/onAllReactionReceived")
                model.addAllReactions(it)
            }
            chatHelper.setOnReactionReceived { model.addReaction(it) }
            chatHelper.setOnMessageCount { model.messagesCount.postValue(it) }
            chatHelper.setOnMessageDelete { messageId -> findViewById<StreamingMessageListView>(R.id.streamingMessageListView)?.removeMessage(messageId) }
            // The not-null assertion cannot fail here, because this line runs inside the let on
            // the same user value.
            chatHelper.init(userClass, repository.user.user!!, null)
        }

        // Player state changes feed back into model.state, which drives observeState and the
        // keyboard listener.
        findViewById<LiveStreamingVideoView>(R.id.streamingVideoView)?.onStateChange = { model.state.postValue(it) }
        findViewById<LiveStreamingVideoView>(R.id.streamingVideoView)?.buddyfitClass = userClass
        // Classes whose category is in ClassCategory.flexibility get the mobility reaction set;
        // every other category, null included, gets the strength set.
        findViewById<StreamingReactionsView>(R.id.streamingReactionsView)?.reactions = (
            if (ClassCategory.flexibility.contains(userClass.attributes?.category)) StreamingReactionsView.mobility
            else StreamingReactionsView.strength
        )
        findViewById<StreamingReactionsView>(R.id.streamingReactionsView)?.onSendReaction = { chatHelper.sendReaction(it) }
    }

    override fun onStart() {
        super.onStart()
        // From API 24, multi-window lets a paused activity stay visible, so playback follows start
        // and stop there and resume and pause on older versions; the two pairs never both run on
        // one device.
        if (Util.SDK_INT >= 24) {
            findViewById<LiveStreamingVideoView>(R.id.streamingVideoView)?.onPlay()
        }
    }

    override fun onResume() {
        super.onResume()
        if (Util.SDK_INT < 24) {
            findViewById<LiveStreamingVideoView>(R.id.streamingVideoView)?.onPlay()
        }
    }

    override fun onPause() {
        super.onPause()
        if (Util.SDK_INT < 24) {
            findViewById<LiveStreamingVideoView>(R.id.streamingVideoView)?.onStop()
        }
    }

    override fun onStop() {
        super.onStop()
        if (Util.SDK_INT >= 24) {
            findViewById<LiveStreamingVideoView>(R.id.streamingVideoView)?.onStop()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the start time survives recreation; the heartbeat handler is rebuilt in
        // sendStartStreamingEvent.
        startStreamingDate?.let { outState.putLong("start_streaming_date", it.time) }
    }

    /**
     * Chat is closed on every destroy, rotation included; the cast session is stopped only
     * when the destroy is not a configuration change.
     */
    override fun onDestroy() {
        // The flag lives in the view model, which survives the rotation, and tells the next
        // instance not to send a second start event.
        if (isChangingConfigurations) {
            model.isChangingConfiguration = true
        }
        if (!isChangingConfigurations) castHelper?.stopSession()
        // Release and chat close run on every destroy, so after a rotation the new instance
        // rebuilds both.
        castHelper?.release()
        trackRequestHandler?.removeCallbacksAndMessages(null)
        chatHelper.close()
        closeDialog?.dismiss()
        super.onDestroy()
    }

    /**
     * Back never finishes directly; it only opens the confirm dialog.
     */
    override fun onBackPressed() {
        showCloseDialog()
    }

    /**
     * The first lambda runs the close steps; the second, run on cancel, does nothing. The dialog
     * is kept in a field so onDestroy can dismiss it.
     */
    private fun showCloseDialog() {
        closeDialog = StreamingCloseDialog(
            this,
            { closingOperations() },
            {}
        )
        closeDialog?.show()
    }

    /**
     * The stop event and the preferences are written before finish so they are recorded for this
     * session.
     */
    private fun closingOperations() {
        sendStopStreamingEvent()
        setupFeedbackAndSuggestions()
        finish()
    }

    /**
     * With a 45-minute class, 30% is 810,000 ms (13.5 min); leaving after 12 min sets the feedback
     * flag (over 600,000 ms) but not the stretching or challenge flags. Nothing is written without
     * a class id or a start date.
     */
    private fun setupFeedbackAndSuggestions() {
        val workoutId = model.buddyfitClass.value?._id ?: return
        if (startStreamingDate != null) {
            val timeDiff = System.currentTimeMillis() - startStreamingDate!!.time
            // A missing duration gives 0, so any positive elapsed time passes both 30% checks.
            val workoutDuration = (model.buddyfitClass.value?.attributes?.duration ?: 0) * 60 * 1000
            if (timeDiff > 10 * 60 * 1000) {
                val showFeedback = WorkoutInfoForFeedback(
                    id = workoutId,
                    fromStreaming = true
                )
                repository.preferences.setShowFeedbackForWorkout(showFeedback)
            }

            // Stretching is suggested only after strength or cardio classes, matched on
            // categoryKey rather than category.
            val category = model.buddyfitClass.value?.attributes?.categoryKey
            if ((ClassCategory.strength.contains(category) ||
                        ClassCategory.cardio.contains(category)) &&
                timeDiff > (workoutDuration * 0.3)
            ) {
                repository.preferences.setWorkoutIdForSuggestedStretching(workoutId)
            }

            if (timeDiff > (workoutDuration * 0.3)) {
                // The challenge preference moves to "show" only if it is not already "showed", so
                // a suggestion already shown is not offered again.
                if (repository.preferences.disneyChallengeSuggestions != "showed")
                    repository.preferences.disneyChallengeSuggestions = "show"
                repository.preferences.setShouldCheckXmasContestNewTicket(true)
                repository.preferences.lastWorkoutDateForXmasContest = (
                    DateUtil.dateUTCToDateString(Date())
                )
            }
        }
    }

    /**
     * In portrait it sets the 266dp height and the view keeps its constraints; in landscape the
     * player fills the parent. The model flag is posted, so its observer sees the value a little
     * later.
     */
    internal fun collapseVideo() {
        model.isCollapsed.postValue(true)
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            log("streaming/portrait")
            findViewById<LiveStreamingVideoView>(R.id.streamingVideoView)?.layoutParams?.height = 266.toPx
            findViewById<LiveStreamingVideoView>(R.id.streamingVideoView)?.requestLayout()
        } else {
            log("streaming/landscape")
            findViewById<LiveStreamingVideoView>(R.id.streamingVideoView)?.layoutParams =
                ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * Used only while LIVE and casting in portrait, giving a 126dp height.
     */
    private fun expandVideo() {
        model.isCollapsed.postValue(false)
        findViewById<LiveStreamingVideoView>(R.id.streamingVideoView)?.layoutParams?.height = 126.toPx
        findViewById<LiveStreamingVideoView>(R.id.streamingVideoView)?.requestLayout()
    }

    /**
     * Gives a 64dp height and marks the player as not collapsed, like expandVideo.
     */
    internal fun expandTotallyVideo() {
        model.isCollapsed.postValue(false)
        findViewById<LiveStreamingVideoView>(R.id.streamingVideoView)?.layoutParams?.height = 64.toPx
        findViewById<LiveStreamingVideoView>(R.id.streamingVideoView)?.requestLayout()
    }

    private fun sendStartStreamingEvent() {
        // After a rotation the start event is skipped so one session is not tracked twice; the
        // flag is cleared so the next real start tracks again. In that case startStreamingDate is
        // restored from the saved state and the 30 s handler is started again in this instance.
        if (model.isChangingConfiguration) {
            model.isChangingConfiguration = false
            trackRequestHandler = Handler(Looper.getMainLooper())
            trackRequestHandler?.postDelayed({ sendContinueStreamingEvent() }, 30000)
            return
        }
        // A fresh start resets the start time, so the elapsed-time checks at close count from
        // here.
        startStreamingDate = Date()
        TrackingUtil.startStreamEvent(
            model.buddyfitClass.value?._id,
            isOffline = false,
            isCast = model.isCast.value ?: false,
            lifecycleScope,
            repository
        )
        trackRequestHandler = Handler(Looper.getMainLooper())
        // The heartbeat reschedules itself every 30 s; sendStopStreamingEvent and onDestroy remove it.
        trackRequestHandler?.postDelayed({ sendContinueStreamingEvent() }, 30000)
    }

    /**
     * Each run queues the next one, so the heartbeat repeats until removeCallbacksAndMessages
     * clears the queue.
     */
    private fun sendContinueStreamingEvent() {
        TrackingUtil.continueStreamEvent(lifecycleScope, repository)
        trackRequestHandler?.postDelayed({ sendContinueStreamingEvent() }, 30000)
    }

    /**
     * The offline request is saved only when a start date exists; the handler is cleared last so
     * no heartbeat follows the stop event.
     */
    private fun sendStopStreamingEvent() {
        TrackingUtil.stopStreamEvent(repository)
        startStreamingDate?.let {
            // The timestamp is the session start in epoch milliseconds, as a string.
            val timestamp = it.time.toString()
            val durationMin = ((Date().time - it.time) / 1000).toInt()
            val trackRequest = TrackOfflineRequest(
                timestamp,
                repository.user.user?._id,
                model.buddyfitClass.value?._id,
                false,
                durationMin
            )
            TrackingUtil.saveOfflineTrackRequest(trackRequest, this)
        }
        trackRequestHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * The three phases of a class, used to label the parts of a streamed session.
     */
    enum class StreamingPhase {
        WarmUp, Workout, CoolDown
    }
}
