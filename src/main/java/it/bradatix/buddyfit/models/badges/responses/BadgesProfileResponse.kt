/*
 * Pairs a list of the profile's badges with a count of ongoing badges.
 */
package it.bradatix.buddyfit.models.badges.responses

import it.bradatix.buddyfit.models.badges.Badge

data class BadgesProfileResponse(
    val data: List<Badge>? = null,
    val ongoingBadges: Int? = null,
)
