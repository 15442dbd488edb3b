package it.bradatix.buddyfit.utilities.audioplayer.manager

import it.bradatix.buddyfit.utilities.audioplayer.AudioTrack

/**
 * The playlist handed from the player screen to AudioPlayerService: the screen sets it before it
 * binds the service, and the service's AudioSource reads it in fetchMediaData.
 */
object AudioPlayerManager {

    private var tracks: List<AudioTrack> = emptyList()

    fun getTracks(): List<AudioTrack> = tracks

    fun setTracks(tracks: List<AudioTrack>) {
        this.tracks = tracks
    }
}
