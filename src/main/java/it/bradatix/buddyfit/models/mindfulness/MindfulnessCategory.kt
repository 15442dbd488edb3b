package it.bradatix.buddyfit.models.mindfulness

/**
 * A mindfulness category page. No caller reads its content yet.
 */
class MindfulnessCategory
