package it.bradatix.buddyfit.models.mindfulness.responses

import it.bradatix.buddyfit.models.mindfulness.MindfulnessFeeling

/**
 * Mood check-in configuration: the moods to choose from (smiles), the feelings and the reasons.
 */
class MindfulnessFeelingResponse {
    var smiles: List<MindfulnessFeeling.Smile>? = null
    var feelings: List<MindfulnessFeeling.Feelings.KeyValue>? = null
    var reasons: List<MindfulnessFeeling.Reason>? = null
}
