package it.bradatix.buddyfit.models.requests

/**
 * Start, continue or stop of a mindfulness track. No caller in the app builds one yet.
 */
class TrackMeditationRequest
