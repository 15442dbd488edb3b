package it.bradatix.buddyfit.models.requests

/**
 * App feedback. No caller in the app builds one yet, so it has no fields of its own.
 */
class FeedbackRequest
