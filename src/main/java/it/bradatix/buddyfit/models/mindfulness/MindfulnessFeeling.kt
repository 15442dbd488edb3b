package it.bradatix.buddyfit.models.mindfulness

/**
 * Choices of the mood check-in: the smiles, the feelings and the reasons.
 */
class MindfulnessFeeling {

    class Smile {
        /**
         * The mood key sent with a check-in.
         */
        var key: String? = null
        var emoji: String? = null
        var label: String? = null
    }

    class Feelings {
        class KeyValue {
            var key: String? = null
            var label: String? = null
        }
    }

    class Reason {
        var key: String? = null
        var label: String? = null
    }
}
