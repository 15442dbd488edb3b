package it.bradatix.buddyfit.models.mindfulness.responses

/**
 * Reply to a notify-me request. No caller reads its content.
 */
class MindfulnessNotifyMeResponse
