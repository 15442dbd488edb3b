/*
 * Plays a muted, looping video from videoUrl inside the inflated PlayerView. Setting videoUrl
 * hides the view when the URL is blank, or shows it and starts playback. The player only exists
 * between onPlay() and onStop(). Before onPlay(), play() does nothing through its null-safe calls.
 * onStop() saves the window and position and releases the player, so the next onPlay() resumes
 * from the same spot.
 */
package it.bradatix.buddyfit.navigation.programs.program.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView

import it.bradatix.buddyfit.R

class ProgramVideoView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    private var player: SimpleExoPlayer? = null

    /**
     * Every assignment runs updateUrl(), even when the value is unchanged.
     */
    var videoUrl: String? = null
        set(value) {
            field = value
            updateUrl()
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.item_program_video, this, true)
    }

    private fun updateUrl() {
        if (videoUrl.isNullOrBlank()) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            play()
        }
    }

    /**
     * These are written by onStop() and read by play() through seekTo. They start at window 0,
     * position 0.
     */
    private var playbackPosition: Long = 0
    private var currentWindow: Int = 0

    fun onPlay() {
        // Builds a fresh player and then plays the current URL, if one is set.
        player = SimpleExoPlayer.Builder(context).build()
        play()
    }

    private fun play() {
        videoUrl?.let { videoUrl ->
            val mediaItem: MediaItem = MediaItem.fromUri(videoUrl)
            player?.setMediaItem(mediaItem)
            player?.repeatMode = Player.REPEAT_MODE_ONE
            findViewById<PlayerView>(R.id.userClassPlayer)?.player = player
            player?.volume = 0F
            player?.playWhenReady = true
            // Seeking before prepare() restores the spot saved by the last onStop().
            player?.seekTo(currentWindow, playbackPosition)
            player?.prepare()
        }
    }

    fun onStop() {
        // Does nothing when no player exists, for example when onStop() runs twice in a row.
        player?.let {
            playbackPosition = it.currentPosition
            currentWindow = it.currentWindowIndex
            it.release()
            player = null
        }
    }

}
