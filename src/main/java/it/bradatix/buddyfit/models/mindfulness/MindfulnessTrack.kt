package it.bradatix.buddyfit.models.mindfulness

import it.bradatix.buddyfit.models.Trainer
import it.bradatix.buddyfit.models.base.ObjRel

/**
 * One recording of a guide, with its length and trainer.
 */
class MindfulnessTrack : ObjRel<MindfulnessTrack.Attr, MindfulnessTrack.Relation>() {

    class Attr {
        /**
         * Length in seconds.
         */
        var duration: Int? = null
        /**
         * Address of the audio (an HLS playlist).
         */
        var url: String? = null
    }

    class Relation {
        var trainer: Trainer? = null
    }

    fun durationSeconds(): Int? = attributes?.duration

    /**
     * Length in whole minutes, e.g. "10 min", rounded up so a short track never reads 0.
     */
    fun getDurationStringExtended(): String? {
        val seconds = durationSeconds() ?: return null
        return "${(seconds + 59) / 60} min"
    }
}
