package it.bradatix.buddyfit.navigation.mindfulness.guides.manager

import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.models.mindfulness.MindfulnessGuide
import it.bradatix.buddyfit.models.mindfulness.MindfulnessTrack
import it.bradatix.buddyfit.utilities.audioplayer.AudioTrack

/**
 * Builds the playlists the player screen plays, and turns them into the tracks of the audio player.
 */
object MindfulnessPlayerManager {

    /**
     * The picked tracks of a guide, in the order given; null entries and tracks without audio are
     * left out. Without a guide the playlist is empty. The callers pass the repository, but the
     * playlist needs nothing from it.
     */
    @Suppress("UNUSED_PARAMETER")
    fun createPlaylist(
        guide: MindfulnessGuide?,
        tracks: List<MindfulnessTrack?>,
        repository: Repository?
    ): List<MindfulnessTrack> {
        if (guide == null) return listOf()
        return tracks.filterNotNull().filter { it.attributes?.url != null }
    }

    /**
     * A guide with episodes is played as a series: every episode, in the guide's order.
     */
    fun createSeriesPlaylist(guide: MindfulnessGuide): List<MindfulnessTrack> =
        guide.relationships?.tracks?.filter { it.attributes?.url != null } ?: listOf()

    /**
     * The audio player's tracks: the guide's title and picture, the trainer as subtitle.
     */
    fun toAudioTracks(guide: MindfulnessGuide?, tracks: List<MindfulnessTrack>): List<AudioTrack> =
        tracks.map { track ->
            AudioTrack(
                mediaId = track._id,
                title = guide?.attributes?.title,
                subtitle = track.relationships?.trainer?.attributes?.displayName,
                trackUrl = track.attributes?.url,
                imageUrl = guide?.attributes?.pictureUrl
            )
        }
}
