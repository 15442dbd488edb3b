/*
 * Models a mindfulness guide resource, with its attributes and with its tracks as relationships,
 * and converts it into the ExploreContent.Guide shape: the companion's toGuides runs each non-null
 * guide through the private toGuide.
 */
package it.bradatix.buddyfit.models.mindfulness

import it.bradatix.buddyfit.models.base.ObjRel
import it.bradatix.buddyfit.models.newExplore.ExploreContent

/**
 * A mindfulness audio guide with its tracks.
 */
class MindfulnessGuide : ObjRel<MindfulnessGuide.Attr, MindfulnessGuide.Relation>() {

    class Attr {
        var title: String? = null
        var pictureUrl: String? = null
        var category: String? = null
        var translatedCategory: String? = null
        var hasEpisodes: Boolean? = null
        var isFollowed: Boolean? = null
        /**
         * Shortest and longest track, in minutes.
         */
        var durations: ExploreContent.Guide.Durations? = null
    }

    class Relation {
        var tracks: List<MindfulnessTrack>? = null
    }

    /**
     * Duration range, e.g. "5-10 min".
     */
    val durationMinMaxString: String
        get() = MindfulnessTime.getDurationString(attributes?.durations?.min, attributes?.durations?.max)

    /**
     * Copies only id, title and durations. The single pictureUrl fills the list, hero and planner
     * slots alike, and the tracks and other attributes are left out.
     */
    private fun toGuide(): ExploreContent.Guide {
        val guide = ExploreContent.Guide()
        guide.id = _id
        guide.title = attributes?.title
        guide.pictureUrls = ExploreContent.PictureUrls().apply {
            list = attributes?.pictureUrl
            hero = attributes?.pictureUrl
            planner = attributes?.pictureUrl
        }
        guide.durations = attributes?.durations
        return guide
    }

    /**
     * Null entries are dropped by mapNotNull, so the result may be shorter than the input.
     */
    companion object {
        /**
         * A null list gives an empty one.
         */
        fun toGuides(guides: List<MindfulnessGuide?>?): List<ExploreContent.Guide> =
            guides?.mapNotNull { it?.toGuide() } ?: listOf()
    }
}
