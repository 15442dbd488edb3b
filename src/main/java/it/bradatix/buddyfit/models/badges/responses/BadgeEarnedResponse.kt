/*
 * Wraps a single earned badge, which is null if the response carries none.
 */
package it.bradatix.buddyfit.models.badges.responses

import it.bradatix.buddyfit.models.badges.Badge

data class BadgeEarnedResponse(
    val badge: Badge? = null
)
