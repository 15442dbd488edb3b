package it.bradatix.buddyfit.models.running.requests

/**
 * A finished ride. distance is in meters and duration in seconds; coordinates is the route JSON
 * from Route.toRidePointsJsonString, and programRideId is set when the ride belongs to a program.
 */
data class RunningRideRequest(
    val rideDate: String?,
    val distance: Float?,
    val duration: Int?,
    val minKm: String?,
    val coordinates: String?,
    val ridePictureUrl: String?,
    val isWalk: Boolean?,
    val rideType: String?,
    val programRideId: String?
)
