package it.bradatix.buddyfit.models.requests

/**
 * Start, continue or stop of a streamed class. No caller in the app builds one yet.
 */
class TrackRequest
