/*
 * Plays a class replay with ExoPlayer inside an inflated layout, or, while casting, shows an
 * overlay whose play/pause button reports to callbacks instead of driving the local player. The
 * host drives the lifecycle. prepareAndPlay or onResume builds a player once replayUri is set and
 * none is running. onStop releases it and saves the window and position, so the next
 * prepareAndPlay resumes there. onDestroy stops the progress poll. A main-thread handler refreshes
 * the progress bar and mm:ss labels every 500 ms, and the isCast, buddyfitClass and isPlaying
 * setters each push their change into the views.
 */
package it.bradatix.buddyfit.navigation.streaming.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultControlDispatcher
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.newModels.BuddyfitClass
import it.bradatix.buddyfit.utilities.extensions.setCroppedImageWithUrl
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.extensions.toPx
import kotlinx.android.synthetic.main.item_streaming_video_replay.view.*
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class ReplayStreamingVideoView(context: Context, attrs: AttributeSet) :
    ConstraintLayout(context, attrs), Player.Listener {

    /**
     * Saved by onStop and passed to seekTo in prepareAndPlay, so playback resumes at the same
     * window and millisecond position; both start at 0.
     */
    private var playbackPosition: Long = 0L
    private var currentWindow = 0
    private var player: SimpleExoPlayer? = null

    companion object {
        enum class State {
            WAITING,
            REPLAY
        }
        enum class PlayerState {
            PLAY,
            STOP
        }
    }

    /**
     * Each assignment notifies onStateChange; prepareAndPlay moves it from WAITING to REPLAY.
     */
    private var state: State = State.WAITING
        set(value) {
            field = value
            onStateChange?.invoke(value)
        }
    /**
     * PLAY stops prepareAndPlay from building a second player, and onStop resets it to STOP.
     */
    private var playerState: PlayerState = PlayerState.STOP
        set(value) {
            field = value
        }

    var isCast = false
        set(value) {
            field = value
            updateCastState()
        }

    var replayUri: String? = null

    /**
     * Runs before the properties declared below it are initialized, so nothing called here may
     * touch timerHandler, overlayHandler or isPlaying; the click lambdas only reach them later, on
     * a tap.
     */
    init {
        LayoutInflater.from(context)
            .inflate(R.layout.item_streaming_video_replay, this, true)
        replayPlayer?.setControllerAutoShow(false)
        replayPlayer?.setUseController(false)
        replayPlayer?.videoSurfaceView?.setOnClickListener {
            toggleOverlay()
        }
        streamingImage?.setSafeOnClickListener {
            toggleOverlay()
        }
        streamingOverlay?.setSafeOnClickListener {
            toggleOverlay()
        }
        streamingVideoClose?.setSafeOnClickListener {
            onClickClose?.invoke()
        }
        streamingVideoCast?.setSafeOnClickListener {
            onClickCast?.invoke()
        }

        updateReplayState()
    }

    var onCastPlay: (() -> Unit)? = null
    var onCastPause: (() -> Unit)? = null
    var onStateChange: ((State) -> Unit)? = null
    var onClickClose: (() -> Unit)? = null
    var onClickCast: (() -> Unit)? = null

    var buddyfitClass: BuddyfitClass? = null
        set(value) {
            field = value
            updateClass()
        }

    private var timerRunnable: Runnable? = null

    private val timerHandler: Handler = Handler(Looper.getMainLooper())

    private fun updateClass() {

        streamingImage?.setCroppedImageWithUrl(buddyfitClass?.attributes?.imageUrl)

        replayTitle?.text =
            "${buddyfitClass?.attributes?.name} ${buddyfitClass?.attributes?.trainerName}"

        // In local mode it flips playWhenReady and lets onIsPlayingChanged update the icon; in
        // cast mode nothing local reports state, so it flips isPlaying itself and reports through
        // onCastPlay or onCastPause.
        replayPlay?.setSafeOnClickListener {

            if (!isCast) {
                player?.let {
                    it.playWhenReady = !it.playWhenReady
                }
            } else {

                isPlaying = !isPlaying

                if (isPlaying) {

                    onCastPlay?.invoke()

                } else {

                    onCastPause?.invoke()
                }
            }
        }
    }

    private fun startTimer() {

        // Clears any earlier loop so two runnables never post updates in parallel.
        stopTimer()

        timerRunnable = object : Runnable {
            override fun run() {
                updateReplayProgress()
                // Schedule the next update after 500 ms
                timerHandler.postDelayed(this, 500L)
            }
        }

        // Start the initial execution
        timerRunnable?.let { timerHandler.postDelayed(it, 0L) }
    }

    private fun updateReplayProgress() {

        // Example: a position of 65432 ms gives 65 on the bar and "01:05" in the label.
        val elapsedTimeSec = player?.currentPosition?.div(1000)

        // Duration stays C.TIME_UNSET until the media is prepared, so it falls back to 0 and the
        // bar max and total label read zero.
        val totalTimeSec = player?.duration?.takeIf { it != C.TIME_UNSET }?.div(1000)

        replayProgressBar?.max = (totalTimeSec ?: 0).toInt()
        replayProgressBar?.progress = (elapsedTimeSec ?: 0).toInt()

        val format = SimpleDateFormat("mm:ss", Locale.getDefault())
        // Positions are durations, not wall-clock times
        format.timeZone = TimeZone.getTimeZone("UTC")

        currentReplayTime?.text = format.format(player?.currentPosition ?: 0)

        totalReplayTime?.text = format.format(player?.duration?.takeIf { it != C.TIME_UNSET } ?: 0)
    }

    private fun stopTimer() {
        // A null token removes every pending runnable on timerHandler, which only the progress
        // loop uses.
        timerHandler.removeCallbacksAndMessages(null)
    }

    fun prepareAndPlay() {

        // Example: two onResume calls in a row build one player, because the first call sets PLAY.
        if (playerState != PlayerState.PLAY && replayUri != null) {

            playerState = PlayerState.PLAY

            player = SimpleExoPlayer.Builder(context).build()

            player?.addListener(this)

            replayPlayerControlView?.player = player
            // Rewind and fast-forward steps of 15000 ms each.
            replayPlayerControlView?.setControlDispatcher(DefaultControlDispatcher(15000, 15000))

            state = State.REPLAY

            // Runs after the player exists, so its playWhenReady already follows isCast.
            updateCastState()
            startTimer()

            replayUri?.let {

                val mediaItem = MediaItem.fromUri(it)

                player?.setMediaItem(mediaItem)
                replayPlayer?.player = player
                player?.playWhenReady = !isCast
                // Restores what onStop saved; on the first call both values are 0.
                player?.seekTo(currentWindow, playbackPosition)
                player?.prepare()
            }
        }
    }

    fun onResume() {
        prepareAndPlay()
    }

    fun onStop() {
        playerState = PlayerState.STOP
        player?.let {
            // Detached before release so no isPlaying callbacks arrive from the discarded player.
            it.removeListener(this)
            playbackPosition = it.currentPosition
            currentWindow = it.currentWindowIndex
            it.release()
            player = null
        }
    }

    fun onDestroy() {
       stopTimer()
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {

        super.onIsPlayingChanged(isPlaying)

        // In cast mode the icon follows the remote session toggled by replayPlay, so local player
        // changes are ignored.
        if (isCast.not()) {
            this.isPlaying = isPlaying
        }
    }

    // overlay

    private val overlayHandler = Handler(Looper.getMainLooper())
    /**
     * Auto-hide that toggleOverlay posts 5000 ms after showing the overlay.
     */
    private val overlayRunnable = Runnable {
        streamingOverlay?.visibility = GONE
    }

    private fun toggleOverlay() {

        // Cancels a pending auto-hide so a hide scheduled by an earlier tap can't close a newly
        // shown overlay.
        overlayHandler.removeCallbacksAndMessages(null)

        // While casting after replay starts, updateCastState keeps the overlay pinned open, so
        // taps do nothing.
        if (isCast && state != State.WAITING) return

        if (streamingOverlay?.visibility == GONE) {
            replayPlayerControlView?.show()
            streamingOverlay?.visibility = VISIBLE
            overlayHandler.postDelayed(overlayRunnable, 5000)

        } else {

            replayPlayerControlView?.hide()
            streamingOverlay?.visibility = GONE
        }
    }

    private fun updateCastState() {

        if (isCast) {

            // Shows the pause icon while the local video is hidden and paused, so only the remote
            // device plays.
            isPlaying = true

            streamingOverlay?.visibility = VISIBLE

            // Once in REPLAY, drops any pending auto-hide so the cast overlay stays up.
            if (state != State.WAITING) {
                overlayHandler.removeCallbacksAndMessages(null)
            }

            replayPlayer?.visibility = GONE

            player?.playWhenReady = false

        } else {

            replayPlayer?.visibility = VISIBLE

            streamingOverlay?.visibility = GONE

            player?.playWhenReady = true
        }
    }

    private var isPlaying = false
        set(value) {
            field = value
            updatePlayState()
        }

    private fun updatePlayState() {

        // Turns a drawable resource id into a Drawable from this view's context.
        fun Int.toDrawable() = ContextCompat.getDrawable(context, this)

        val drawable = if (isPlaying) R.drawable.exo_icon_pause else R.drawable.exo_icon_play

        replayPlay?.icon = drawable.toDrawable()
    }

    private fun updateReplayState() {

        replayPlayerControlView?.visibility = VISIBLE

        (streamingVideoCast?.layoutParams as? LayoutParams)?.apply {
            // Edits the cast button's existing ConstraintLayout params in place.
            marginEnd = 8.toPx
        }
    }
}
