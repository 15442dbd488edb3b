package it.bradatix.buddyfit.models.mindfulness.responses

import it.bradatix.buddyfit.models.mindfulness.MindfulnessUserFeeling

/**
 * The user's mood check-ins.
 */
data class MindfulnessFeelingsHistoryResponse(
    val data: List<MindfulnessUserFeeling?>? = null
)
