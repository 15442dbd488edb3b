package it.bradatix.buddyfit.models.mindfulness.responses

/**
 * Options of the mindfulness search. Only the category entries are read.
 */
class MindfulnessFilterResponse {

    class Category {
        var label: String? = null
        var pictureUrl: String? = null
    }
}
