package it.bradatix.buddyfit.models.requests

/**
 * Updates a viewed story. No caller in the app builds one yet.
 */
class StoryUpdateRequest
