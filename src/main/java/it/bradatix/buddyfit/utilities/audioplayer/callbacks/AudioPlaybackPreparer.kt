/*
 * Lets a MediaSessionConnector prepare playback by media id only. The id is looked up among
 * AudioSource's tracks once they are loaded, and the matching metadata, or null, goes to the
 * playerPrepared callback. Custom commands, plain prepare, search and URI requests are all left
 * unhandled.
 */
package it.bradatix.buddyfit.utilities.audioplayer.callbacks

import android.net.Uri
import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat

import com.google.android.exoplayer2.ControlDispatcher
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector

import it.bradatix.buddyfit.utilities.audioplayer.AudioSource

class AudioPlaybackPreparer(
    private val audioSource: AudioSource,
    private val playerPrepared : (MediaMetadataCompat?) -> Unit
) : MediaSessionConnector.PlaybackPreparer {

    override fun onCommand(
        player: Player,
        controlDispatcher: ControlDispatcher,
        command: String,
        extras: Bundle?,
        cb: ResultReceiver?
    ): Boolean = false

    /**
     * Advertises only prepare-by-id and play-by-id to session controllers.
     */
    override fun getSupportedPrepareActions() =
        PlaybackStateCompat.ACTION_PREPARE_FROM_MEDIA_ID or
        PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID

    override fun onPrepare(playWhenReady: Boolean) = Unit

    override fun onPrepareFromMediaId(mediaId: String, playWhenReady: Boolean, extras: Bundle?) {
        // The lookup is deferred until the source reaches an end state; the success flag passed in
        // is not checked.
        audioSource.whenReady {

            // Null when no track carries this id.
            val itemToPlay = audioSource.tracks.find { mediaId == it.description.mediaId }
            playerPrepared(itemToPlay)
        }
    }

    override fun onPrepareFromSearch(query: String, playWhenReady: Boolean, extras: Bundle?) = Unit

    override fun onPrepareFromUri(uri: Uri, playWhenReady: Boolean, extras: Bundle?) = Unit
}
