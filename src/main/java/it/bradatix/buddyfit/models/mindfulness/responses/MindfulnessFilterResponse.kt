package it.bradatix.buddyfit.models.mindfulness.responses

/**
 * Options of the mindfulness search: the quick filters (categories and durations in minutes) and
 * the texts suggested under "try searching".
 */
class MindfulnessFilterResponse {
    var categories: List<Category>? = null
    var minutes: List<Int>? = null
    var trySearching: List<String>? = null

    class Category {
        var key: String? = null
        var label: String? = null
        var pictureUrl: String? = null
    }
}
