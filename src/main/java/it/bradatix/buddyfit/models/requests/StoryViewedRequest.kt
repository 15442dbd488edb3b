package it.bradatix.buddyfit.models.requests

/**
 * Marks a story as viewed. No caller in the app builds one yet.
 */
class StoryViewedRequest
