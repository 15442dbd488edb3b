package it.bradatix.buddyfit.models.running

import it.bradatix.buddyfit.navigation.running.RunningUtil
import it.bradatix.buddyfit.navigation.sharing.ShareObject

/**
 * A ride in the training history.
 */
data class RideHistory(
    val _id: String? = null,
    /**
     * Date-time string; rides and classes of a day are ordered by comparing it as text.
     */
    val eventDatetime: String? = null,
    /**
     * Distance in meters.
     */
    val distance: Double? = null,
    /**
     * Time as "HH:mm:ss".
     */
    val duration: String? = null,
    /**
     * Pace as "HH:mm:ss" per km.
     */
    val minKm: String? = null,
    val ridePictureUrl: String? = null
) {
    /**
     * What the share screen shows for this ride; a leading zero hour is dropped from the times.
     */
    val shareObject: ShareObject.Run
        get() = ShareObject.Run(
            RunningUtil.getFormattedDistance(distance),
            RunningUtil.removeZeroHourString(duration),
            RunningUtil.removeZeroHourString(minKm),
            ridePictureUrl
        )
}
