/*
 * Splits badges into two nullable lists: trophies and milestones.
 */
package it.bradatix.buddyfit.models.badges.responses

import it.bradatix.buddyfit.models.badges.Badge

data class BadgesResponse(
    val trophies: List<Badge>? = null,
    val milestones: List<Badge>? = null,
)
