/*
 * Plays the tracks in MindfulnessViewModel.selectedTracks for selectedGuide by binding to
 * AudioPlayerService from the application context. When a non-empty list first arrives, it is
 * converted to AudioPlayerManager tracks and the service is bound. onServiceConnected then
 * attaches the end-of-playback listener, plays from the start, sends the start tracking call and
 * starts the half-second ticker. The ticker redraws the time and the play button and counts
 * playing time toward the heartbeat. finishListening runs at most once per fragment instance, and
 * onDestroyView stops the ticker, detaches the listener and unbinds.
 */
package it.bradatix.buddyfit.navigation.mindfulness.guides

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.google.android.exoplayer2.Player
import com.google.android.material.button.MaterialButton
import dagger.hilt.android.AndroidEntryPoint
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.models.mindfulness.MindfulnessGuide
import it.bradatix.buddyfit.models.mindfulness.MindfulnessTrack
import it.bradatix.buddyfit.models.requests.TrackMeditationRequest
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.navigation.mindfulness.MindfulnessViewModel
import it.bradatix.buddyfit.navigation.mindfulness.guides.manager.MindfulnessAccess
import it.bradatix.buddyfit.navigation.mindfulness.guides.manager.MindfulnessPlayerManager
import it.bradatix.buddyfit.utilities.audioplayer.AudioPlayerService
import it.bradatix.buddyfit.utilities.audioplayer.manager.AudioPlayerManager
import it.bradatix.buddyfit.utilities.extensions.setCroppedImageWithUrl
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import kotlinx.coroutines.launch

/**
 * Plays the selected tracks of the selected guide through AudioPlayerService. The listening time
 * is tracked (start, a heartbeat a minute, stop); when the track ends or the user closes after
 * listening, the guide's feedback screen follows.
 */
@AndroidEntryPoint(BaseFragment::class)
class MindfulnessPlayerFragment : Hilt_MindfulnessPlayerFragment(R.layout.fragment_mindfulness_player) {

    companion object {
        /**
         * Step of the rewind and forward buttons, 15 seconds.
         */
        private const val SEEK_STEP_MS = 15000L
        private const val TICK_MS = 500L
        /**
         * With TICK_MS at 500, a heartbeat is due after 60000 / 500 = 120 ticks of playing time.
         */
        private const val HEARTBEAT_MS = 60000L
    }

    private val meditationViewModel by activityViewModels<MindfulnessViewModel>()

    /**
     * Set from the view model when the tracks first arrive; used for the screen, for the audio
     * tracks and in every tracking request.
     */
    private var guide: MindfulnessGuide? = null
    /**
     * Only the first track is displayed and sent in tracking requests.
     */
    private var tracks: List<MindfulnessTrack> = listOf()
    private var service: AudioPlayerService? = null
    /**
     * True once bindService accepted the bind. It stops a second bind when selectedTracks emits
     * again and decides whether onDestroyView unbinds.
     */
    private var bound = false
    /**
     * Set by the start call; from then on, close finishes listening instead of simply going back.
     */
    private var trackingStarted = false
    /**
     * Guards finishListening, which both the ended state and the close button can reach.
     */
    private var finished = false
    /**
     * Milliseconds of playing time counted by ticks since the last heartbeat; paused ticks add
     * nothing.
     */
    private var sinceHeartbeat = 0L
    /**
     * Bound to the main looper, so every tick runs on the UI thread and may touch views.
     */
    private val ticker = Handler(Looper.getMainLooper())

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // Any other binder is ignored, which leaves service null and starts no playback.
            val audioService = (binder as? AudioPlayerService.LocalBinder)?.service ?: return
            service = audioService
            // The listener is attached before playback starts.
            audioService.exoPlayer.addListener(playerListener)
            audioService.playFromStart()
            startTracking()
            tick()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            service = null
        }
    }

    /**
     * Only the ended state is handled: it finishes listening just like closing after the start
     * call.
     */
    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(state: Int) {
            if (state == Player.STATE_ENDED) finishListening()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setStatusBarColor(R.color.primary)
        setNavigationBarColor(R.color.primary)

        // The paywall check holds here too, whichever screen led to the player.
        if (!MindfulnessAccess.canListen(this)) {
            // Here canListen is false, so the following call only opens the paywall; the empty
            // action never runs.
            navController?.popBackStack()
            MindfulnessAccess.listenOrPaywall(this) {}
            // Returning skips every binding, so no service is bound and onDestroyView has nothing
            // to unbind.
            return
        }

        requireView().findViewById<MaterialButton>(R.id.close).setSafeOnClickListener {
            // Before the service connects, close only goes back; there is no tracking to stop.
            if (trackingStarted) finishListening() else onBackPressed()
        }
        requireView().findViewById<MaterialButton>(R.id.playPause).setSafeOnClickListener {
            // tick runs at once, so the button label follows the toggle without waiting up to half
            // a second.
            service?.exoPlayer?.let { it.playWhenReady = !it.playWhenReady }
            tick()
        }
        requireView().findViewById<MaterialButton>(R.id.rewind).setSafeOnClickListener {
            // Clamped at zero: at 10 s, rewind seeks to 0 rather than to -5 s.
            service?.exoPlayer?.let { it.seekTo((it.currentPosition - SEEK_STEP_MS).coerceAtLeast(0)) }
        }
        requireView().findViewById<MaterialButton>(R.id.forward).setSafeOnClickListener {
            service?.exoPlayer?.let { it.seekTo(it.currentPosition + SEEK_STEP_MS) }
        }

        meditationViewModel.selectedTracks.observe(viewLifecycleOwner) { selected ->
            if (bound || selected.isNullOrEmpty()) return@observe
            // The guide is read once at this moment, not observed.
            guide = meditationViewModel.selectedGuide.value
            tracks = selected
            showTrack()
            AudioPlayerManager.setTracks(MindfulnessPlayerManager.toAudioTracks(guide, tracks))
            // The application context is used for the bind, and the same context unbinds in
            // onDestroyView.
            val context = requireContext().applicationContext
            // bindService only reports whether the bind was accepted; the service itself arrives
            // later in onServiceConnected.
            bound = context.bindService(
                Intent(context, AudioPlayerService::class.java).setAction(AudioPlayerService.ACTION_LOCAL_BIND),
                connection,
                Context.BIND_AUTO_CREATE
            )
        }
    }

    private fun showTrack() {
        // Before the service connects, the time reads 0:00 over the first track's length.
        val track = tracks.firstOrNull()
        requireView().findViewById<ImageView>(R.id.playerImage).setCroppedImageWithUrl(guide?.attributes?.pictureUrl)
        requireView().findViewById<TextView>(R.id.playerTitle).text = guide?.attributes?.title
        requireView().findViewById<TextView>(R.id.playerTrainer).text = track?.relationships?.trainer?.attributes?.displayName
        requireView().findViewById<TextView>(R.id.playerTime).text = formatTime(0, (track?.durationSeconds() ?: 0) * 1000L)
    }

    /** Redraws the time and the play button every half second while the view lives. */
    private fun tick() {
        // Any pending tick is removed first, so a tick triggered by a click does not start a
        // second loop.
        ticker.removeCallbacksAndMessages(null)
        // Without a service or a view the loop ends, because no new tick is posted.
        val player = service?.exoPlayer ?: return
        val view = view ?: return
        // While the player's duration is not positive, the first track's own length is shown
        // instead; a 600-second track reads 10:00.
        val total = player.duration.takeIf { it > 0 } ?: ((tracks.firstOrNull()?.durationSeconds() ?: 0) * 1000L)
        view.findViewById<TextView>(R.id.playerTime).text = formatTime(player.currentPosition, total)
        view.findViewById<MaterialButton>(R.id.playPause).text =
            getString(if (player.playWhenReady) R.string.meditation_player_pause else R.string.meditation_player_play)
        if (player.playWhenReady) {
            sinceHeartbeat += TICK_MS
            // The counter restarts at zero, not at the overshoot.
            if (sinceHeartbeat >= HEARTBEAT_MS) {
                sinceHeartbeat = 0
                sendTracking { tracking, request -> tracking.continueStreamingTrack(request) }
            }
        }
        ticker.postDelayed({ tick() }, TICK_MS)
    }

    private fun formatTime(positionMs: Long, totalMs: Long): String {
        // Minutes are not wrapped into hours: 3725000 ms gives 62:05.
        fun mmss(ms: Long) = "%d:%02d".format(ms / 60000, (ms / 1000) % 60)
        return "${mmss(positionMs)} / ${mmss(totalMs)}"
    }

    private fun startTracking() {
        // Set before the request, so close already finishes listening even if the start call
        // fails.
        trackingStarted = true
        sendTracking { tracking, request -> tracking.startStreamingTrack(request) }
    }

    private fun sendTracking(
        call: suspend (it.bradatix.buddyfit.managers.repositories.TrackingRepository, TrackMeditationRequest) -> retrofit2.Response<Unit>
    ) {
        // Without a repository no tracking is sent.
        val tracking = repository?.tracking ?: return
        // Built fresh on each call from the first track and the guide.
        val request = TrackMeditationRequest(trackId = tracks.firstOrNull()?._id, guideId = guide?._id)
        viewLifecycleOwner.lifecycleScope.launch {
            // The call's result is not read here.
            CoroutineResult.safeApiCall { call(tracking, request) }
        }
    }

    /**
     * Stops the audio, records the listening and opens the guide's feedback in place of the player.
     */
    private fun finishListening() {
        if (finished) return
        finished = true
        // Audio stops before the network call, so it does not keep playing while the stop request
        // runs.
        service?.stopPlayback()
        val tracking = repository?.tracking
        val request = TrackMeditationRequest(trackId = tracks.firstOrNull()?._id, guideId = guide?._id)
        // Values are captured before launching, so the coroutine does not read the guide field
        // later.
        val guideId = guide?._id
        val pictureUrl = guide?.attributes?.pictureUrl
        viewLifecycleOwner.lifecycleScope.launch {
            // The stop call finishes or fails before navigation starts; a missing repository skips
            // it.
            tracking?.let { CoroutineResult.safeApiCall { it.stopStreamingTrack(request) } }
            // The player is popped before goToFeedbackGuide runs.
            navController?.popBackStack()
            goToFeedbackGuide(guideId, pictureUrl)
        }
    }

    override fun onDestroyView() {
        // Ends the ticker loop before the view goes away.
        ticker.removeCallbacksAndMessages(null)
        service?.exoPlayer?.removeListener(playerListener)
        // Stop and unbind only when a bind was made; unbindService on a connection that was never
        // bound throws.
        if (bound) {
            service?.stopPlayback()
            requireContext().applicationContext.unbindService(connection)
            bound = false
        }
        // Cleared so no later call reaches the old service.
        service = null
        super.onDestroyView()
    }
}
