package it.bradatix.buddyfit.models.mindfulness

/**
 * An entry of the category filter on the mindfulness page. No caller reads its content yet.
 */
class MindfulnessCategoryFilter
