package it.bradatix.buddyfit.models.responses

/**
 * Old first-steps card. No caller reads its content.
 */
class FirstStepsResponse
