package it.bradatix.buddyfit.models.running

import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson

/**
 * The path of a ride, split into segments: a new segment starts each time the ride resumes after
 * a pause, so no line is drawn across a pause.
 */
class Route {
    val segments: MutableList<Segment> = mutableListOf()

    class Segment {
        val locations: MutableList<LatLng> = mutableListOf()
        var isStopped: Boolean = false

        /**
         * Marks the segment as ended by a pause.
         */
        fun stopSegment() {
            isStopped = true
        }
    }

    private class RidePoint(val lat: Double, val lng: Double)

    /**
     * The points as JSON sent with the ride: one array per segment of {"lat", "lng"} objects.
     */
    fun toRidePointsJsonString(): String =
        Gson().toJson(segments.map { segment -> segment.locations.map { RidePoint(it.latitude, it.longitude) } })
}
