/*
 * Reacts to ExoPlayer events for AudioPlayerService. When the player is ready but paused, the
 * service leaves foreground and keeps its notification; on a playback error it shows a long
 * generic toast.
 */
package it.bradatix.buddyfit.utilities.audioplayer.callbacks

import android.widget.Toast

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Player.STATE_READY

import it.bradatix.buddyfit.utilities.audioplayer.AudioPlayerService

class AudioPlayerEventListener(
    private val audioPlayerService: AudioPlayerService
) : Player.Listener {

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        super.onPlayerStateChanged(playWhenReady, playbackState)
        // Ready while playWhenReady is false means paused, so foreground is dropped while the
        // notification stays for resuming.
        if(playbackState == STATE_READY && !playWhenReady){
            audioPlayerService.stopForeground(false)
        }
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        super.onPlayerError(error)
        Toast.makeText(audioPlayerService,
            "An unknown error occured",
        Toast.LENGTH_LONG).show()
    }
}
