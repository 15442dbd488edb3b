package it.bradatix.buddyfit.models.mindfulness

/**
 * An entry of the category filter on the mindfulness page: the category key, its label and picture.
 */
class MindfulnessCategoryFilter {
    var key: String? = null
    var label: String? = null
    var pictureUrl: String? = null
}
