package it.bradatix.buddyfit.models.responses

/**
 * Reply to a story view. No caller reads its content.
 */
class StoryViewedResponse
