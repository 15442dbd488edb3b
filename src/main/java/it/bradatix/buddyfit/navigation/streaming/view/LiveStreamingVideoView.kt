/*
 * Shows a scheduled live class: a countdown before it starts, then an ExoPlayer stream with
 * elapsed time, or a cast placeholder while casting. The host sets buddyfitClass, which restarts
 * the countdown, plus streamUrl and isCast, and calls onPlay, onStop and onDestroy from its own
 * lifecycle. One main-thread handler runs a single repeating one-second runnable at a time: the
 * pre-start ticker calls play() once the start time passes, and play() swaps in the live ticker.
 * The player exists only between onPlay and onStop, and its position is saved so play() can
 * resume. State, phase and button taps are reported through the callback properties rather than
 * acted on here.
 */
package it.bradatix.buddyfit.navigation.streaming.view

import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.button.MaterialButton
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.newModels.BuddyfitClass
import it.bradatix.buddyfit.navigation.streaming.LiveStreamingActivity.StreamingPhase
import it.bradatix.buddyfit.utilities.DateUtil
import it.bradatix.buddyfit.utilities.extensions.setHtmlText
import it.bradatix.buddyfit.utilities.extensions.setImageWithUrl
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.extensions.toPx
import it.bradatix.buddyfit.utilities.layouts.StrokeTextView

/**
 * Implements Player.Listener so the player built in onPlay can report play/pause changes back to
 * this view.
 */
class LiveStreamingVideoView(
  context: Context,
  attrs: AttributeSet,
) : ConstraintLayout(context, attrs), Player.Listener {
  companion object {
    /**
     * WAITING covers the countdown, and LIVE is set only by play(); UiState records whether onPlay
     * or onStop was called last, so a new streamUrl starts playback only while the view is active.
     */
    enum class State { WAITING, LIVE }
    enum class UiState { PLAY, STOP }
  }

  /**
   * Drives only the play/pause icons; the player sets it when not casting, and the play buttons
   * toggle it directly when casting.
   */
  private var isPlaying: Boolean = false
    set(value) {
      field = value
      updatePlayState()
    }

  var isCollapsed: Boolean = false
    set(value) {
      field = value
      updateCollapseState()
    }

  var isCast: Boolean = false
    set(value) {
      field = value
      updateCastState()
    }

  var streamUrl: String? = null
    set(value) {
      field = value
      updateUrl()
    }

  var buddyfitClass: BuddyfitClass? = null
    set(value) {
      field = value
      updateClass()
    }

  /**
   * Every assignment fires onStateChange, even with an unchanged value, so each restart of the
   * countdown reports WAITING again.
   */
  private var state: State = State.WAITING
    set(value) {
      field = value
      onStateChange?.invoke(value)
    }

  var onStateChange: ((State) -> Unit)? = null
  var onClickClose: (() -> Unit)? = null
  var onClickCollapseOrExpand: (() -> Unit)? = null
  var onPhaseChange: ((StreamingPhase) -> Unit)? = null
  var onSetFullscreen: ((Boolean) -> Unit)? = null
  var onClickCast: (() -> Unit)? = null
  var onCastPlay: (() -> Unit)? = null
  var onCastPause: (() -> Unit)? = null

  /**
   * Two handlers keep the timers apart: stopTimer clears everything on timerHandler without
   * cancelling a pending overlay auto-hide, and toggleOverlay clears overlayHandler without
   * touching the timers.
   */
  private val timerHandler = Handler(Looper.getMainLooper())
  private val overlayHandler = Handler(Looper.getMainLooper())
  private var timerRunnable: Runnable? = null
  /**
   * Posted by toggleOverlay five seconds after the overlay is shown, and cancelled by any later
   * tap or by casting while live.
   */
  private val overlayRunnable =
    Runnable {
      findViewById<ConstraintLayout>(R.id.streamingOverlay)?.visibility = View.GONE
    }
  private var uiState = UiState.STOP
  private var player: SimpleExoPlayer? = null
  private var currentPhase: StreamingPhase? = null
  /**
   * Saved by onStop and passed to seekTo in play(), so a recreated player resumes where the
   * released one stopped; both start at zero.
   */
  private var currentWindow = 0
  private var playbackPosition = 0L

  init {
    LayoutInflater.from(context).inflate(R.layout.item_streaming_video_live, this, true)
    // The stock controller is off; taps on the video surface open the custom overlay instead.
    findViewById<PlayerView>(R.id.streamingPlayer)?.apply {
      controllerAutoShow = false
      useController = false
      videoSurfaceView?.setOnClickListener { toggleOverlay() }
    }
    findViewById<ImageView>(R.id.streamingImage)?.setSafeOnClickListener {
      toggleOverlay()
    }
    findViewById<ConstraintLayout>(R.id.streamingOverlay)?.setSafeOnClickListener {
      toggleOverlay()
    }
    // Runs once at construction; it also sets the cast button margin for the current orientation.
    updateReplayState()
  }

  /**
   * Ignored while casting, because isPlaying then follows the cast toggles made by the play
   * buttons.
   */
  override fun onIsPlayingChanged(playing: Boolean) {
    super.onIsPlayingChanged(playing)
    if (!isCast) {
      isPlaying = playing
    }
  }

  /**
   * A fresh player is built on each call; if the class is already live it plays at once, otherwise
   * the pre-start ticker calls play() when the countdown runs out.
   */
  fun onPlay() {
    uiState = UiState.PLAY
    player = SimpleExoPlayer.Builder(context).build()
    player?.addListener(this)
    if (state != State.WAITING) {
      play()
    }
  }

  /**
   * Stores window and position before release so the next onPlay and play() resume there; does
   * nothing when no player exists.
   */
  fun onStop() {
    uiState = UiState.STOP
    player?.let {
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

  /**
   * Each new class rebinds the titles and every button listener, then restarts the countdown,
   * which puts the view back in WAITING even if it was live.
   */
  private fun updateClass() {
    findViewById<ImageView>(R.id.streamingImage).setImageWithUrl(buddyfitClass?.attributes?.imageUrl)
    findViewById<TextView>(R.id.streamingBarTitle)?.text = buddyfitClass?.attributes?.name
    val text = "${buddyfitClass?.attributes?.name} ${buddyfitClass?.attributes?.trainerName}"
    findViewById<TextView>(R.id.streamingBarTitleFull)?.text = text
    findViewById<TextView>(R.id.replayTitle)?.text = text
    findViewById<MaterialButton>(R.id.streamingVideoClose)?.setSafeOnClickListener {
      onClickClose?.invoke()
    }
    findViewById<MaterialButton>(R.id.streamingFullscreen)?.setSafeOnClickListener {
      onSetFullscreen?.invoke(true)
    }
    findViewById<MaterialButton>(R.id.streamingFullscreenClose)?.setSafeOnClickListener {
      onSetFullscreen?.invoke(false)
    }
    findViewById<MaterialButton>(R.id.streamingCast)?.setSafeOnClickListener {
      onClickCast?.invoke()
    }
    // Without casting, flipping playWhenReady makes the player call onIsPlayingChanged, which
    // updates the icons; with casting, the local flag is flipped and the host is told to play or
    // pause.
    findViewById<MaterialButton>(R.id.streamingPlay)?.setSafeOnClickListener {
      if (!isCast) {
        player?.playWhenReady = !(player?.playWhenReady ?: false)
      } else {
        isPlaying = !isPlaying
        if (isPlaying) {
          onCastPlay?.invoke()
        } else {
          onCastPause?.invoke()
        }
      }
    }
    findViewById<MaterialButton>(R.id.replayPlay)?.setSafeOnClickListener {
      if (!isCast) {
        player?.playWhenReady = !(player?.playWhenReady ?: false)
      } else {
        isPlaying = !isPlaying
        if (isPlaying) {
          onCastPlay?.invoke()
        } else {
          onCastPause?.invoke()
        }
      }
    }
    findViewById<ImageButton>(R.id.streamingCollapse)?.setSafeOnClickListener {
      onClickCollapseOrExpand?.invoke()
    }
    startPreTimer()
  }

  /**
   * Before the class goes live nothing happens here; play() reads streamUrl itself when the
   * countdown ends.
   */
  private fun updateUrl() {
    if (uiState == UiState.PLAY && state != State.WAITING) {
      play()
    }
  }

  /**
   * Each tick picks a branch from the remaining time, and when takes the first match. For example,
   * 7,400 ms lands in the first range and shows the big counter 7. A value of 45,000 ms shows
   * mm:ss in both timer views. Exactly 10,000 ms still takes the first branch. A null value or
   * anything below zero falls to else, which goes live and reposts nothing.
   */
  private fun startPreTimer() {
    state = State.WAITING
    showWaitingState()
    stopTimer()

    timerRunnable =
      object : Runnable {
        override fun run() {
          val startTimeString = buddyfitClass?.attributes?.startsAt
          val countDownTimeInMillis =
            DateUtil.remainingMillis(
              DateUtil.dateTimeUTCStringToDate(startTimeString),
              0L,
            )
          val initialString = countdownToStartLiveTimeString()
          when (countDownTimeInMillis) {
            in 0L..10 * 1000L -> {
              updateTimer(initialString, isRed = false)
              updateCounter((countDownTimeInMillis!! / 1000).toInt())
              timerHandler.postDelayed(this, 1000)
            }
            in 10 * 1000L..Long.MAX_VALUE -> {
              updateTimer(initialString, isRed = false)
              updatePreTimer(initialString)
              timerHandler.postDelayed(this, 1000)
            }
            else -> {
              play()
            }
          }
        }
      }
    timerHandler.postDelayed(timerRunnable!!, 0)
    val initialString = findViewById<TextView>(R.id.streamingTimer)?.text
  }

  /**
   * The live ticker shows elapsed time in red and reports the phase whenever it changes; delay 0
   * runs the first tick at once, so the opening phase is reported right away.
   */
  private fun startTimer() {
    stopTimer()
    timerRunnable =
      object : Runnable {
        override fun run() {
          val initialString = currentLiveTimeString()
          updateTimer(initialString)
          if (updatePhase()) {
            onPhaseChange?.invoke(currentPhase!!)
          }
          timerHandler.postDelayed(this, 1000)
        }
      }
    timerHandler.postDelayed(timerRunnable!!, 0)
  }

  /**
   * For example, 125,000 ms passed gives 125 s, which formats as "02:05". Minutes are not capped
   * at 59, so 3,725 s gives "62:05". A null or non-positive value returns null.
   */
  private fun currentLiveTimeString(): String? {
    val timeInMillis =
      DateUtil.passedMillis(
        DateUtil.dateTimeUTCStringToDate(buddyfitClass?.attributes?.startsAt),
        0L,
      )
    return if (timeInMillis != null && timeInMillis > 0) {
      val allSeconds = timeInMillis / 1000
      val minutes = allSeconds / 60
      val seconds = allSeconds % 60
      return "${if (minutes < 10) "0$minutes" else minutes}:${if (seconds < 10) "0$seconds" else seconds}"
    } else {
      null
    }
  }

  /**
   * For example, 14 or below is WarmUp, 15 through 85 is Workout (85 matches this range first),
   * and above 85 is CoolDown. A null percentage from missing dates falls to Workout. Returns true
   * only when the phase differs from the last one, and the first call always does so because
   * currentPhase starts null.
   */
  private fun updatePhase(): Boolean {
    val liveTimePercentage = currentLivePercentageTime()
    val newPhase: StreamingPhase =
      when (liveTimePercentage) {
        in Int.MIN_VALUE..14 -> StreamingPhase.WarmUp
        in 15..85 -> StreamingPhase.Workout
        in 85..Int.MAX_VALUE -> StreamingPhase.CoolDown
        else -> StreamingPhase.Workout
      }
    if (currentPhase != newPhase) {
      currentPhase = newPhase
      return true
    }
    return false
  }

  /**
   * For example, a 50-minute class with 10 minutes passed gives 600,000 / 3,000,000 × 100 = 20,
   * which is Workout. Returns null if either date, the duration or the elapsed time is
   * unavailable.
   */
  private fun currentLivePercentageTime(): Int? {
    val startDate =
      DateUtil.dateTimeUTCStringToDate(buddyfitClass?.attributes?.startsAt) ?: return null
    val endDate = DateUtil.dateTimeUTCStringToDate(buddyfitClass?.attributes?.endsAt) ?: return null
    val durationInMillis = DateUtil.durationInMillis(startDate, endDate) ?: return null
    val timePassedInMillis = DateUtil.passedMillis(startDate, 0L) ?: return null
    return (timePassedInMillis.toFloat() / durationInMillis.toFloat() * 100).toInt()
  }

  /**
   * Same mm:ss format as currentLiveTimeString, but counting down to the start.
   */
  private fun countdownToStartLiveTimeString(): String? {
    val timeInMillis =
      DateUtil.remainingMillis(
        DateUtil.dateTimeUTCStringToDate(buddyfitClass?.attributes?.startsAt),
        0L,
      )
    return if (timeInMillis != null && timeInMillis > 0) {
      val allSeconds = timeInMillis / 1000
      val minutes = allSeconds / 60
      val seconds = allSeconds % 60
      return "${if (minutes < 10) "0$minutes" else minutes}:${if (seconds < 10) "0$seconds" else seconds}"
    } else {
      null
    }
  }

  /**
   * Removes every pending callback on timerHandler, so whichever ticker was running stops before
   * the next one is posted.
   */
  private fun stopTimer() {
    timerHandler.removeCallbacksAndMessages(null)
  }

  private fun updatePreTimer(initialString: String?) {
    findViewById<TextView>(R.id.streamingTimer)?.setHtmlText(initialString)
  }

  /**
   * Red by default for elapsed live time; the pre-start ticker passes false to use white.
   */
  private fun updateTimer(
    initialString: String?,
    isRed: Boolean = true,
  ) {
    findViewById<TextView>(R.id.streamingBarTimer)?.setHtmlText(initialString)
    findViewById<TextView>(R.id.streamingBarTimer)?.setTextColor(
      ContextCompat.getColor(context, if (isRed) R.color.primaryRed else R.color.lightWhite),
    )
  }

  /**
   * Used for the final ten seconds: the mm:ss countdown and title are hidden, and the large second
   * counter is shown.
   */
  private fun updateCounter(counter: Int) {
    findViewById<TextView>(R.id.streamingTimer)?.visibility = View.GONE
    findViewById<TextView>(R.id.streamingTitle)?.visibility = View.GONE
    findViewById<StrokeTextView>(R.id.streamingCounter)?.visibility = View.VISIBLE
    findViewById<StrokeTextView>(R.id.streamingCounter)?.text = counter.toString()
  }

  /**
   * state must become LIVE before showLiveState, because that method shows the play button only in
   * LIVE. startTimer replaces the pre-start ticker. If onPlay has not built a player, the player
   * calls are skipped but the UI still switches to live.
   */
  private fun play() {
    state = State.LIVE
    updateCastState()
    showLiveState()
    startTimer()
    updateCastState()
    streamUrl?.let {
      player?.setMediaItem(MediaItem.fromUri(it))
      findViewById<PlayerView>(R.id.streamingPlayer)?.player = player
      // While casting, the local player loads and seeks but stays paused.
      player?.playWhenReady = !isCast
      player?.seekTo(currentWindow, playbackPosition)
      player?.prepare()
    }
  }

  /**
   * Countdown layout: the timer and title are visible, while the player, live bar timer, progress
   * bar and the live icon on the bar title are hidden.
   */
  private fun showWaitingState() {
    findViewById<ImageButton>(R.id.streamingCollapse)?.visibility = View.VISIBLE
    findViewById<MaterialButton>(R.id.streamingPlay)?.visibility = View.GONE
    findViewById<PlayerView>(R.id.streamingPlayer)?.visibility = View.GONE
    findViewById<TextView>(R.id.streamingTimer)?.visibility = View.VISIBLE
    findViewById<StrokeTextView>(R.id.streamingCounter)?.visibility = View.GONE
    findViewById<TextView>(R.id.streamingTitle)?.visibility = View.VISIBLE
    findViewById<MaterialButton>(R.id.streamingCast)?.visibility = View.GONE
    findViewById<ProgressBar>(R.id.streamingProgressBar)?.visibility = View.GONE
    findViewById<TextView>(R.id.streamingBarTimer)?.visibility = View.GONE
    findViewById<TextView>(R.id.streamingBarTitle)?.visibility = View.VISIBLE
    findViewById<TextView>(R.id.streamingBarTitle)?.setCompoundDrawablesWithIntrinsicBounds(
      0,
      0,
      0,
      0,
    )
    findViewById<TextView>(R.id.streamingBarTitleFull)?.gravity = Gravity.CENTER_HORIZONTAL
  }

  private fun showLiveState() {
    findViewById<ImageButton>(R.id.streamingCollapse)?.visibility = View.GONE
    if (state == State.LIVE) {
      findViewById<MaterialButton>(R.id.streamingPlay)?.visibility = View.VISIBLE
    }
    findViewById<TextView>(R.id.streamingTimer)?.visibility = View.GONE
    findViewById<StrokeTextView>(R.id.streamingCounter)?.visibility = View.GONE
    findViewById<TextView>(R.id.streamingTitle)?.visibility = View.GONE
    findViewById<PlayerView>(R.id.streamingPlayer)?.visibility = View.VISIBLE
    findViewById<MaterialButton>(R.id.streamingCast)?.visibility = View.GONE
    findViewById<ProgressBar>(R.id.streamingProgressBar)?.visibility = View.VISIBLE
    findViewById<TextView>(R.id.streamingBarTimer)?.visibility = View.VISIBLE
    findViewById<TextView>(R.id.streamingBarTitle)?.visibility = View.VISIBLE
    findViewById<TextView>(R.id.streamingBarTitle)?.text =
      context.getString(R.string.item_class_live_date)
    findViewById<TextView>(R.id.streamingBarTitle)?.setCompoundDrawablesWithIntrinsicBounds(
      R.drawable.ic_live_18,
      0,
      0,
      0,
    )
    findViewById<TextView>(R.id.streamingBarTitleFull)?.gravity = Gravity.START
  }

  /**
   * Cancelling first means repeated taps restart the five-second window. Once live and casting,
   * taps do nothing, since updateCastState keeps the overlay shown.
   */
  private fun toggleOverlay() {
    overlayHandler.removeCallbacksAndMessages(null)
    if (!isCast || state == State.WAITING) {
      if (findViewById<ConstraintLayout>(R.id.streamingOverlay)?.visibility == GONE) {
        findViewById<ConstraintLayout>(R.id.streamingOverlay)?.visibility = View.VISIBLE
        // hide the overlay again after a while
        overlayHandler.postDelayed(overlayRunnable, 5000)
      } else {
        findViewById<ConstraintLayout>(R.id.streamingOverlay)?.visibility = View.GONE
      }
    }
  }

  /**
   * Casting forces the play icon to pause, pins the overlay, hides the local player and pauses it.
   * Live casting also cancels the auto-hide and shows the cast title and background. Not casting
   * restores the player view, hides the overlay and sets playWhenReady to true.
   */
  private fun updateCastState() {
    if (isCast) {
      isPlaying = true
      findViewById<ImageButton>(R.id.streamingCollapse)?.visibility = View.GONE
      findViewById<ConstraintLayout>(R.id.streamingOverlay)?.visibility = View.VISIBLE
      if (state != State.WAITING) {
        overlayHandler.removeCallbacksAndMessages(null)
        findViewById<TextView>(R.id.streamingCastTitle)?.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.streamingVideoCastBackground)?.visibility = View.VISIBLE
      } else {
        findViewById<MaterialButton>(R.id.streamingPlay)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.streamingCastTitle)?.visibility = View.GONE
        findViewById<ImageView>(R.id.streamingVideoCastBackground)?.visibility = View.GONE
      }
      findViewById<PlayerView>(R.id.streamingPlayer)?.visibility = View.GONE
      findViewById<MaterialButton>(R.id.streamingFullscreen)?.visibility = View.GONE
      findViewById<MaterialButton>(R.id.streamingCast)?.iconTint =
        ContextCompat.getColorStateList(context, R.color.primaryRed)
      player?.playWhenReady = false
    } else {
      findViewById<PlayerView>(R.id.streamingPlayer)?.visibility = View.VISIBLE
      findViewById<ConstraintLayout>(R.id.streamingOverlay)?.visibility = View.GONE
      findViewById<MaterialButton>(R.id.streamingFullscreen)?.visibility = View.VISIBLE
      findViewById<TextView>(R.id.streamingCastTitle)?.visibility = View.GONE
      findViewById<ImageView>(R.id.streamingVideoCastBackground)?.visibility = View.GONE
      findViewById<MaterialButton>(R.id.streamingCast)?.iconTint =
        ContextCompat.getColorStateList(context, R.color.white)
      player?.playWhenReady = true
    }
  }

  /**
   * Both the live and replay buttons show pause while playing and play otherwise.
   */
  private fun updatePlayState() {
    findViewById<MaterialButton>(R.id.streamingPlay)?.icon =
      ContextCompat.getDrawable(context, if (isPlaying) R.drawable.exo_icon_pause else R.drawable.exo_icon_play)
    findViewById<MaterialButton>(R.id.replayPlay)?.icon =
      ContextCompat.getDrawable(context, if (!isPlaying) R.drawable.exo_icon_play else R.drawable.exo_icon_pause)
  }

  private fun updateReplayState() {
    findViewById<ConstraintLayout>(R.id.replayBar)?.visibility = View.GONE
    findViewById<ConstraintLayout>(R.id.liveBar)?.visibility = View.VISIBLE
    findViewById<MaterialButton>(R.id.streamingPlay)?.visibility = View.VISIBLE
    // The margin is 76 dp in landscape and 8 dp otherwise. It is read only here, at construction.
    findViewById<MediaRouteButton>(R.id.streamingVideoCast)?.layoutParams?.let {
      if (it is ConstraintLayout.LayoutParams) {
        val value = if (getResources().configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 76.toPx else 8.toPx
        it.marginEnd = value
      }
    }
    findViewById<MaterialButton>(R.id.streamingFullscreenClose)?.visibility = View.VISIBLE
  }

  /**
   * This only takes effect during WAITING: collapsing hides the bar timer and shows the waiting
   * strip. Going live does not re-apply it.
   */
  private fun updateCollapseState() {
    if (state == State.WAITING) {
      findViewById<TextView>(R.id.streamingBarTimer)?.visibility =
        if (isCollapsed) View.GONE else View.VISIBLE
      findViewById<LinearLayout>(R.id.streamingWaiting)?.visibility =
        if (isCollapsed) View.VISIBLE else View.GONE
    }
  }
}
