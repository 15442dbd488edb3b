/*
 * Loads the track list from AudioPlayerManager into MediaMetadataCompat records. It hands them to
 * the media stack in two forms: one concatenated HLS source for ExoPlayer, and a list of playable
 * MediaBrowserCompat items for browsing. A state field tracks loading, and reaching INIZITALIZED
 * or ERROR fires every queued whenReady callback, passing true only on success. Callers should
 * register through whenReady and run fetchMediaData before the asMediaSource or asMediaItems
 * builders, or tracks is still the empty list.
 */
package it.bradatix.buddyfit.utilities.audioplayer

import android.net.Uri
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaBrowserCompat.MediaItem.FLAG_PLAYABLE
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI
import android.support.v4.media.MediaMetadataCompat.METADATA_KEY_ARTIST
import android.support.v4.media.MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION
import android.support.v4.media.MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI
import android.support.v4.media.MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE
import android.support.v4.media.MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE
import android.support.v4.media.MediaMetadataCompat.METADATA_KEY_MEDIA_ID
import android.support.v4.media.MediaMetadataCompat.METADATA_KEY_MEDIA_URI
import android.support.v4.media.MediaMetadataCompat.METADATA_KEY_TITLE

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

import it.bradatix.buddyfit.utilities.audioplayer.manager.AudioPlayerManager

import javax.inject.Inject

class AudioSource @Inject constructor() {

    /**
     * Replaced as a whole list by fetchMediaData; its order sets playlist order in asMediaSource
     * and item order in asMediaItems.
     */
    var tracks: List<MediaMetadataCompat> = emptyList()

    /**
     * Callbacks queued by whenReady while loading is pending; each receives true on success or
     * false on error.
     */
    private val onReadyListeners = mutableListOf<(Boolean) -> Unit>()

    private var state: State = State.STATE_CREATED
        set(value) {
            // Only the two end states notify listeners, and the field is written under the
            // listener list's lock before the callbacks run.
            if (value == State.STATE_INIZITALIZED || value == State.STATE_ERROR) {
                synchronized(onReadyListeners) {
                    field = value
                    onReadyListeners.forEach { listener ->
                        listener(field == State.STATE_INIZITALIZED)
                    }
                }
            } else {
                field = value
            }
        }

    fun fetchMediaData() {
        state = State.STATE_INIZITALIZING

        // Each AudioTrack becomes one record. Subtitle fills the artist, display subtitle and
        // description keys, imageUrl fills both icon and album art, and title fills both title
        // keys.
        val allMedia = AudioPlayerManager.getTracks()
        tracks = allMedia.map { track ->

            MediaMetadataCompat.Builder()
                .putString(METADATA_KEY_ARTIST, track.subtitle)
                .putString(METADATA_KEY_MEDIA_ID, track.mediaId)
                .putString(METADATA_KEY_TITLE, track.title)
                .putString(METADATA_KEY_DISPLAY_TITLE, track.title)
                .putString(METADATA_KEY_DISPLAY_ICON_URI, track.imageUrl)
                .putString(METADATA_KEY_MEDIA_URI, track.trackUrl)
                .putString(METADATA_KEY_ALBUM_ART_URI, track.imageUrl)
                .putString(METADATA_KEY_DISPLAY_SUBTITLE, track.subtitle)
                .putString(METADATA_KEY_DISPLAY_DESCRIPTION, track.subtitle)
                .build()
        }
        // This assignment fires the queued listeners with true.
        state = State.STATE_INIZITALIZED
    }

    /**
     * Builds one HLS source per track from its METADATA_KEY_MEDIA_URI string in tracks order, so
     * playlist index i plays tracks[i]; with no tracks the concatenation is empty.
     */
    fun asMediaSource(dataSourceFactory: DefaultDataSourceFactory): ConcatenatingMediaSource {
        val concatenatingMediaSource = ConcatenatingMediaSource()
        tracks.forEach { mediaMetadata ->
            val mediaSource = HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(mediaMetadata.getString(METADATA_KEY_MEDIA_URI))))
            concatenatingMediaSource.addMediaSource(mediaSource)
        }
        return concatenatingMediaSource
    }

    /**
     * Each track becomes a browsable item flagged playable, with title, subtitle, id and icon
     * copied from the metadata description and the media URI parsed again from its string.
     */
    fun asMediaItems(): MutableList<MediaBrowserCompat.MediaItem> = tracks.map { mediaMetadata ->
        val mediaDescription = MediaDescriptionCompat.Builder()
            .setMediaUri(Uri.parse(mediaMetadata.getString(METADATA_KEY_MEDIA_URI)))
            .setTitle(mediaMetadata.description.title)
            .setSubtitle(mediaMetadata.description.subtitle)
            .setMediaId(mediaMetadata.description.mediaId)
            .setIconUri(mediaMetadata.description.iconUri)
            .build()
        MediaBrowserCompat.MediaItem(mediaDescription, FLAG_PLAYABLE)
    }.toMutableList()

    /**
     * If loading has finished or failed, runs action at once with the success flag and returns
     * true. Otherwise it queues action and returns false, and the action fires later from the
     * state setter.
     */
    fun whenReady(action: (Boolean) -> Unit): Boolean {
        return if (state == State.STATE_CREATED || state == State.STATE_INIZITALIZING) {
            onReadyListeners += action
            false
        } else {
            action(state == State.STATE_INIZITALIZED)
            true
        }
    }
}
