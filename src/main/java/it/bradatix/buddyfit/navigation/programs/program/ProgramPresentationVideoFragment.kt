/*
 * Plays a program's presentation video and then hands off to the program classes screen.
 * onViewCreated reads the url and id arguments; a non-blank url builds an ExoPlayer with its
 * controller kept hidden and an active media session, then starts playback. The video ending,
 * either button, back press, a missing context or any setup exception all lead to
 * goToProgramClassesFragment, which releases player and session before navigating with the id.
 * closePlayer nulls both fields, so the later call from onDestroy finds nothing left to release.
 */
package it.bradatix.buddyfit.navigation.programs.program

import android.content.ComponentName
import android.os.Bundle
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.button.MaterialButton
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.video.VideoProxy

class ProgramPresentationVideoFragment : BaseFragment(R.layout.fragment_program_presentation_video) {

    /**
     * Both player and mediaSession are created in initVideo and released by closePlayer; null
     * means nothing has been built or it was already released.
     */
    private var player: ExoPlayer? = null
    private var mediaSession: MediaSessionCompat? = null
    private var url: String? = null
    private var idProgram: String? = null

    /**
     * With a null or blank url no player is created, so the screen stays until a button or back
     * press navigates away.
     */
    private fun setUrl(value: String?) {
        url = value
        if (!value.isNullOrBlank()) {
            initVideo(value)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setStatusBarColor(R.color.primary)
        setNavigationBarColor(R.color.primary)

        // Turns on the inherited back callback while this screen is shown; onBackPressed below
        // sends the user on to the classes screen.
        onBackPressedCallback?.isEnabled = true

        setUrl(arguments?.getString("url"))
        // The id is used only as the navigation argument for the classes screen.
        idProgram = arguments?.getString("id")

        requireView().findViewById<MaterialButton>(R.id.closeButton).setSafeOnClickListener {
            goToProgramClassesFragment()
        }

        requireView().findViewById<MaterialButton>(R.id.continueButton).setSafeOnClickListener {
            goToProgramClassesFragment()
        }
    }

    private fun initVideo(url: String) {
        // Without a context neither the proxy uri nor the player can be built, so the video is
        // skipped.
        if (context == null) {
            goToProgramClassesFragment()
            return
        }

        try {
            // The player is given the uri returned by VideoProxy rather than the raw url.
            val uri = VideoProxy(requireContext()).getUri(url)

            player = SimpleExoPlayer.Builder(requireContext()).build()
            requireView().findViewById<PlayerView>(R.id.video)?.player = player
            player?.playWhenReady = false

            requireView().findViewById<PlayerView>(R.id.video)?.hideController()
            // Hides the controller again each time it becomes visible, so the user cannot pause or
            // scrub through it.
            requireView().findViewById<PlayerView>(R.id.video)?.setControllerVisibilityListener {
                if (it == View.VISIBLE) {
                    requireView().findViewById<PlayerView>(R.id.video)?.hideController()
                }
            }

            val mediaButtonReceiver = ComponentName(requireContext(), "MainActivity")

            val mediaSession = MediaSessionCompat(
                requireContext(),
                "MainActivity",
                mediaButtonReceiver,
                null
            )

            mediaSession.apply {
                setPlaybackState(
                    PlaybackStateCompat.Builder().build()
                )

                isActive = true
            }
            // Kept in the field so closePlayer can deactivate and release it.
            this.mediaSession = mediaSession

            player?.setMediaItem(MediaItem.fromUri(uri))
            player?.prepare()
            // Position 0 is set before playWhenReady, so playback starts from the beginning
            // automatically once the media is ready.
            player?.seekTo(0)
            player?.playWhenReady = true

            player?.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    super.onPlaybackStateChanged(playbackState)

                    // STATE_ENDED means the video played through, which moves on to the classes
                    // screen.
                    if (playbackState == Player.STATE_ENDED) {
                        goToProgramClassesFragment()
                    }
                }
            })
        }
        catch (e: Exception) {
            // Any failure while setting up playback skips the video instead of leaving an empty
            // player on screen.
            goToProgramClassesFragment()
        }
    }

    override fun onBackPressed() {
        goToProgramClassesFragment()
    }

    private fun goToProgramClassesFragment() {
        // Releasing first stops playback before the screen changes; a repeat call from onDestroy
        // then does nothing, since closePlayer nulls its fields.
        closePlayer()

        findNavController().navigate(R.id.action_programPresentationVideoFragment_to_programClassesFragment, bundleOf("id" to idProgram))
    }

    private fun closePlayer() {
        player?.stop()
        player?.release()
        player = null
        mediaSession?.isActive = false
        mediaSession?.release()
        mediaSession = null
    }

    /**
     * Releases the player and session when the fragment is destroyed without going through
     * goToProgramClassesFragment.
     */
    override fun onDestroy() {
        closePlayer()

        super.onDestroy()
    }
}
