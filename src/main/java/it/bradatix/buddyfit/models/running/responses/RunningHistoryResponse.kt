package it.bradatix.buddyfit.models.running.responses

import it.bradatix.buddyfit.models.base.Obj
import it.bradatix.buddyfit.navigation.running.RunningUtil
import it.bradatix.buddyfit.navigation.sharing.ShareObject

/**
 * The user's latest rides.
 */
data class RunningHistoryResponse(
    val data: List<RunningRideResponse>? = null
) {
    class RunningRideResponse : Obj<RunningRideResponse.Attr>() {
        class Attr {
            var rideDate: String? = null
            /**
             * Distance in meters.
             */
            var distance: Double? = null
            /**
             * Time as "HH:mm:ss".
             */
            var duration: String? = null
            /**
             * Pace as "HH:mm:ss" per km.
             */
            var minKm: String? = null
            var ridePictureUrl: String? = null

            /**
             * What the share screen shows for this ride; a leading zero hour is dropped from the
             * times.
             */
            val shareObject: ShareObject.Run
                get() = ShareObject.Run(
                    RunningUtil.getFormattedDistance(distance),
                    RunningUtil.removeZeroHourString(duration),
                    RunningUtil.removeZeroHourString(minKm),
                    ridePictureUrl
                )
        }
    }
}
