/*
 * onCreate wires one player to three users in turn: the media session (through
 * MediaSessionConnector and AudioPlaybackPreparer), the notification manager and an event
 * listener, and onDestroy takes them off again before releasing the player. preparePlayer is
 * reached only through the preparer's callback, whether a session controller asks for a media id
 * or playFromStart does, so the track list in audioSource decides both the queue and the start
 * index.
 */
package it.bradatix.buddyfit.utilities.audioplayer

import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat

import androidx.media.MediaBrowserServiceCompat

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

import dagger.hilt.android.AndroidEntryPoint

import it.bradatix.buddyfit.MainActivity
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.utilities.audioplayer.callbacks.AudioPlaybackPreparer
import it.bradatix.buddyfit.utilities.audioplayer.callbacks.AudioPlayerEventListener
import it.bradatix.buddyfit.utilities.audioplayer.callbacks.AudioPlayerNotificationListener

import javax.inject.Inject

/**
 * Plays the tracks of AudioPlayerManager with ExoPlayer, behind a media session and a media
 * notification. The player screen binds it with ACTION_LOCAL_BIND and drives it through
 * LocalBinder; media browsers get the tracks through onLoadChildren.
 */
@AndroidEntryPoint(MediaBrowserServiceCompat::class)
class AudioPlayerService : Hilt_AudioPlayerService() {

    /**
     * ROOT_ID is the only browsable id: onGetRoot hands it out, and onLoadChildren answers any
     * other parent with null.
     */
    companion object {
        const val ACTION_LOCAL_BIND = "it.bradatix.buddyfit.audioplayer.LOCAL_BIND"
        private const val ROOT_ID = "buddyfit_audio_root"
        private const val NOTIFICATION_ID = 1
        private const val NOTIFICATION_CHANNEL_ID = "buddyfit_audio_player"
    }

    @Inject
    lateinit var dataSourceFactory: DefaultDataSourceFactory

    @Inject
    lateinit var exoPlayer: SimpleExoPlayer

    @Inject
    lateinit var audioSource: AudioSource

    /** Set by the notification listener while the service runs in the foreground. */
    var isForegroundService = false

    /**
     * Set in onCreate and used again by playFromStart and onDestroy, which the service lifecycle
     * runs after onCreate.
     */
    private lateinit var mediaSession: MediaSessionCompat
    private lateinit var mediaSessionConnector: MediaSessionConnector
    private lateinit var playbackPreparer: AudioPlaybackPreparer
    private lateinit var notificationManager: PlayerNotificationManager
    private lateinit var eventListener: AudioPlayerEventListener

    /**
     * Gives the bound caller the service object itself, which works only for callers in the same
     * process; onBind returns it just for ACTION_LOCAL_BIND.
     */
    inner class LocalBinder : Binder() {
        val service: AudioPlayerService
            get() = this@AudioPlayerService
    }

    private val localBinder = LocalBinder()

    override fun onCreate() {
        super.onCreate()
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later; the same intent
        // opens MainActivity from both the session and the notification.
        val activityIntent = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        mediaSession = MediaSessionCompat(this, "AudioPlayerService").apply {
            setSessionActivity(activityIntent)
            isActive = true
        }
        // Browser clients can connect only once the service has a session token, so it is set here
        // in onCreate.
        sessionToken = mediaSession.sessionToken

        // The preparer hands back the track to start: null starts nothing, and a track replaces
        // the queue and plays at once.
        playbackPreparer = AudioPlaybackPreparer(audioSource) { metadata ->
            metadata?.let { preparePlayer(it, true) }
        }
        mediaSessionConnector = MediaSessionConnector(mediaSession)
        mediaSessionConnector.setPlaybackPreparer(playbackPreparer)
        // The connector turns session commands (play, pause, seek from headsets, lock screen or
        // browsers) into calls on this player.
        mediaSessionConnector.setPlayer(exoPlayer)

        notificationManager = PlayerNotificationManager.Builder(
            this, NOTIFICATION_ID, NOTIFICATION_CHANNEL_ID, DescriptionAdapter(activityIntent)
        )
            .setChannelNameResourceId(R.string.audio_player_notification_channel)
            .setSmallIconResourceId(R.drawable.ic_notification)
            .setNotificationListener(AudioPlayerNotificationListener(this))
            .build()
        notificationManager.setMediaSessionToken(mediaSession.sessionToken)
        notificationManager.setPlayer(exoPlayer)

        eventListener = AudioPlayerEventListener(this)
        exoPlayer.addListener(eventListener)
    }

    /**
     * Any other intent, a media browser's included, gets the MediaBrowserServiceCompat binder.
     */
    override fun onBind(intent: Intent?): IBinder? =
        if (intent?.action == ACTION_LOCAL_BIND) localBinder else super.onBind(intent)

    /**
     * Loads the playlist that AudioPlayerManager holds now and plays it from its first track.
     */
    fun playFromStart() {
        // The list is refilled before the first track is read; an empty list or a first track
        // without media id leaves playback untouched.
        audioSource.fetchMediaData()
        audioSource.tracks.firstOrNull()?.description?.mediaId?.let { mediaId ->
            playbackPreparer.onPrepareFromMediaId(mediaId, true, null)
        }
    }

    fun stopPlayback() {
        // stop() keeps the items, so clearMediaItems empties the queue as well; the next
        // preparePlayer sets a fresh media source anyway.
        exoPlayer.stop()
        exoPlayer.clearMediaItems()
    }

    private fun preparePlayer(itemToPlay: MediaMetadataCompat, playNow: Boolean) {
        // A metadata missing from tracks gives indexOf -1, which coerceAtLeast turns into 0, so
        // playback then starts at the first track.
        val index = audioSource.tracks.indexOf(itemToPlay).coerceAtLeast(0)
        // The whole list becomes the queue on every call; prepare and seekTo then pick the start,
        // and playNow false would leave it paused there.
        exoPlayer.setMediaSource(audioSource.asMediaSource(dataSourceFactory))
        exoPlayer.prepare()
        exoPlayer.seekTo(index, 0L)
        exoPlayer.playWhenReady = playNow
    }

    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot =
        BrowserRoot(ROOT_ID, null)

    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        if (parentId != ROOT_ID) {
            result.sendResult(null)
            return
        }
        // whenReady's return is read as "result already sent"; when it is false, detach() tells
        // the framework the result comes later from the callback, which it requires before
        // onLoadChildren returns.
        val sentNow = audioSource.whenReady { ready ->
            result.sendResult(if (ready) audioSource.asMediaItems() else null)
        }
        if (!sentNow) {
            result.detach()
        }
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        // Swiping the app away from recents stops the sound.
        exoPlayer.stop()
    }

    override fun onDestroy() {
        // Every user of the player is detached before exoPlayer.release(), so none of them calls
        // into a released player.
        notificationManager.setPlayer(null)
        exoPlayer.removeListener(eventListener)
        mediaSessionConnector.setPlayer(null)
        mediaSession.isActive = false
        mediaSession.release()
        exoPlayer.release()
        super.onDestroy()
    }

    /**
     * Title and subtitle of the notification come from the track now playing.
     */
    private inner class DescriptionAdapter(
        private val contentIntent: PendingIntent
    ) : PlayerNotificationManager.MediaDescriptionAdapter {

        /**
         * getOrNull gives null when the window index is outside the list, for example with an
         * empty list, so the title falls back to the app name and the text to nothing.
         */
        private fun current(player: Player): MediaMetadataCompat? =
            audioSource.tracks.getOrNull(player.currentWindowIndex)

        override fun getCurrentContentTitle(player: Player): CharSequence =
            current(player)?.description?.title ?: getString(R.string.app_name)

        override fun createCurrentContentIntent(player: Player): PendingIntent = contentIntent

        override fun getCurrentContentText(player: Player): CharSequence? =
            current(player)?.description?.subtitle

        /**
         * Returning null and never using the callback leaves the notification without artwork.
         */
        override fun getCurrentLargeIcon(
            player: Player,
            callback: PlayerNotificationManager.BitmapCallback
        ): Bitmap? = null
    }
}
