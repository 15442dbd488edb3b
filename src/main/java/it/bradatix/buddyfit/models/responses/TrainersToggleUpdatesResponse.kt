package it.bradatix.buddyfit.models.responses

import it.bradatix.buddyfit.models.Trainer

/**
 * The trainer after following or unfollowing their updates.
 */
data class TrainersToggleUpdatesResponse(
    val trainer: Trainer? = null
)
