/*
 * Helpers for the running feature: they turn elapsed milliseconds and meter distances into display
 * strings, measure the distance between two map coordinates, and draw a recorded route into a
 * small bitmap that can be saved and shared. createMapBitmap draws a Route's segments scaled into
 * a fixed square. getMapImageUriFromBitmap writes that bitmap as a PNG to the cache directory and
 * returns a FileProvider content Uri, so the two are called in that order. The pace functions
 * share one conversion from seconds per meter to minutes per km. The rest of the object holds
 * constants and two enums.
 */
package it.bradatix.buddyfit.navigation.running

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.location.Location
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import com.google.android.gms.maps.model.LatLng
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.running.Route
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.roundToInt

object RunningUtil {

    const val ACTION_START_SERVICE = "ACTION_START_SERVICE"
    const val ACTION_START_RESUME_RUN = "ACTION_START_RESUME_RUNNING_SERVICE"
    const val ACTION_PAUSE_RUN = "ACTION_PAUSE_RUNNING_SERVICE"
    const val ACTION_STOP_SERVICE = "ACTION_STOP_SERVICE"
    const val ACTION_SHOW_RUNNING_FRAGMENT = "ACTION_SHOW_RUNNING_FRAGMENT"

    const val GOAL_DISTANCE_METERS_ID = "GOAL_DISTANCE_METERS"
    const val GOAL_TIME_SECONDS_ID = "GOAL_TIME_SECONDS"
    const val RIDE_TYPE = "RIDE_TYPE"

    const val NOTIFICATION_CHANNEL_ID = "running_channel"
    const val NOTIFICATION_CHANNEL_NAME = "Running"
    const val NOTIFICATION_ID = 1

    const val DEFAULT_ZOOM = 17f
    const val ITALY_ZOOM = 4f
    val ITALY_LAT_LNG = LatLng(41.9028, 12.4964)

    /**
     * Seconds are dropped, not rounded: 3,723,000 ms is 1 h and 2 min and prints "01:02". Hours of
     * 100 or more print with all their digits.
     */
    fun getFormattedTimeHHmm(millis: Long): String {
        val hours = TimeUnit.MILLISECONDS.toHours(millis)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis - TimeUnit.HOURS.toMillis(hours))
        return "${if (hours < 10) "0" else ""}$hours:${if (minutes < 10) "0" else ""}$minutes"
    }

    /**
     * Null gives "-". Each unit is taken from what remains after the larger ones, e.g. 3,723,450
     * ms is 1 h, 2 min, 3 s and 450 ms left over.
     */
    fun getFormattedTime(millis: Long?, includeMillis: Boolean = false): String {
        if (millis == null) return "-"

        val hours = TimeUnit.MILLISECONDS.toHours(millis)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis - TimeUnit.HOURS.toMillis(hours))
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis - TimeUnit.HOURS.toMillis(hours)
                - TimeUnit.MINUTES.toMillis(minutes))
        // The extra field is hundredths of a second, leftover / 10 padded to two digits, so the
        // example above prints "01:02:03:45".
        if (includeMillis) {
            val leftover = millis - TimeUnit.HOURS.toMillis(hours) -
                    TimeUnit.MINUTES.toMillis(minutes) - TimeUnit.SECONDS.toMillis(seconds)
            return "${if (hours < 10) "0" else ""}$hours:${if (minutes < 10) "0" else ""}$minutes:${if (seconds < 10) "0" else ""}$seconds:${if (
                (leftover / 10) < 10) "0" else ""}${leftover / 10}"
        } else {
            // The hour field is left out when it is zero: 123,000 ms prints "02:03", while
            // 3,723,000 ms prints "01:02:03".
            return if (hours == 0L) "${if (minutes < 10) "0" else ""}$minutes:${if (seconds < 10) "0" else ""}$seconds" else "${if (hours < 10) "0" else ""}$hours:${if (minutes < 10) "0" else ""}$minutes:${if (seconds < 10) "0" else ""}$seconds"
        }
    }

    /**
     * Location.distanceTo returns meters as a Float. The "gps" provider name only labels the two
     * temporary Location objects.
     */
    fun calculateDistanceBetweenLocations(pointA: LatLng, pointB: LatLng): Double {
        val startPoint = Location("gps")
        val endPoint = Location("gps")

        startPoint.latitude = pointA.latitude
        startPoint.longitude = pointA.longitude
        endPoint.latitude = pointB.latitude
        endPoint.longitude = pointB.longitude

        return endPoint.distanceTo(startPoint).toDouble()
    }

    fun getFormattedDistance(distanceInMeters: Double?): String {
        if (distanceInMeters == null) return "-"
        // Truncates to hundredths of a km: 1,234.9 m gives floor(123.49) = 123, then 1.23.
        // Double.toString drops trailing zeros, so 1,200 m prints "1.2".
        val kilometers = (floor(distanceInMeters / 10) / 100).toString()
        return kilometers
    }
    fun getFormattedMinForKm(distanceInMeters: Double?, timeMillis: Long?): String {
        // Under 100 m no pace is shown.
        if (distanceInMeters == null || distanceInMeters < 100 || timeMillis == null) return "-"
        // timeMillis / 1000 is integer division, so partial seconds are dropped. Seconds per meter
        // divided by 0.06 equals minutes per km: 300,000 ms over 1,000 m gives 0.3 / 0.06 = 5.0,
        // shown as "05:00".
        var minKm = (((timeMillis / 1000) / distanceInMeters) / 0.06)
        // The pace is rounded to two decimals and its fraction turned into seconds, so 5.5 becomes
        // 05:30. After this rounding the fraction is at most 0.99, so seconds never exceed 59.
        minKm = (minKm * 100).roundToInt() / 100.0
        val mins = minKm.toInt()
        val secs = ((minKm - mins) * 60).roundToInt()
        return formatTime(mins) + ":" + formatTime(secs)
    }

    /**
     * Same pace as getFormattedMinForKm but with an hour field, e.g. 75.25 min/km gives 75 min and
     * 15 s, printed as "01:15:15".
     */
    fun getMinKmString(distanceInMeters: Double, timeMillis: Long): String {
        try {
            var minKm = (((timeMillis / 1000) / distanceInMeters) / 0.06)
            minKm = (minKm * 100).roundToInt() / 100.0
            val mins = minKm.toInt()
            val secs = ((minKm - mins) * 60).roundToInt()
            val hours = mins / 60
            val minutes = mins % 60
            // Paces of 100 hours or more print all zeros. This includes a zero distance with at
            // least one whole second elapsed: the pace is infinite and roundToInt clamps it to
            // Int.MAX_VALUE.
            if (hours >= 100)
                return "00:00:00"
            return formatTime(hours) + ":" + formatTime(minutes) + ":" + formatTime(secs)
        } catch (e: Exception) {
            return "-"
        }

    }
    fun removeZeroHourString(time: String?): String {
        if (time == null) return "-"
        return if (time.startsWith("00:")) time.removePrefix("00:") else time
    }

    /**
     * Pads single digits to two characters.
     */
    private fun formatTime(time: Int): String {
        if (time < 10)
            return "0$time"
        return "" + time
    }

    /**
     * Returns null unless the first segment has at least one location. Later segments may still be
     * empty.
     */
    fun createMapBitmap(context: Context, route: Route): Bitmap? {
        if (route.segments.isNotEmpty() && route.segments.first().locations.isNotEmpty()) {
            var mapLeft: Double =
                route.segments.first().locations.first().longitude
            var mapRight: Double =
                route.segments.first().locations.first().longitude
            var mapBottom: Double =
                route.segments.first().locations.first().latitude
            var mapTop: Double =
                route.segments.first().locations.first().latitude

            // Bounding box, in degrees, of every location across all segments.
            route.segments.forEach { segment ->
                segment.locations.forEach {
                    if (it.longitude < mapLeft) mapLeft = it.longitude
                    if (it.longitude > mapRight) mapRight = it.longitude
                    if (it.latitude < mapBottom) mapBottom = it.latitude
                    if (it.latitude > mapTop) mapTop = it.latitude
                }
            }
            val width = 256
            val height = 256

            // The smaller ratio fits the longer side of the box into 256 px and keeps the aspect
            // ratio. If every location is identical, both ratios are infinite, 0 × Infinity is NaN
            // and NaN.toInt() is 0, so all points land at (5, 5).
            val scale: Double = min(width / (mapRight  - mapLeft), height / (mapTop  - mapBottom))

            // The 10 extra pixels give a 5 px margin on each side, matching the +5 offset on every
            // point.
            val bitmap = Bitmap.createBitmap(width + 10, height + 10, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)

            val paint = Paint()
            paint.color = ResourcesCompat.getColor(context.resources, R.color.primaryRed, null)
            paint.strokeWidth = 5f
            paint.isDither = true
            paint.style = Paint.Style.STROKE
            paint.strokeJoin = Paint.Join.ROUND
            paint.strokeCap = Paint.Cap.ROUND
            paint.isAntiAlias = true

            // Lines join consecutive locations within one segment only, so no line connects one
            // segment's end to the next one's start. Segments with fewer than two locations draw
            // nothing.
            route.segments.forEach { segment ->
                val segSize: Int = segment.locations.size - 1
                for (i in 0 until segSize) {
                    val locationStart = segment.locations[i]
                    val locationStop = segment.locations[i + 1]
                    // Y uses mapTop minus latitude because canvas y grows downward while latitude
                    // grows northward.
                    val ptStart = Point(
                        5 + ((locationStart.longitude - mapLeft) * scale).toInt(),
                        5 + ((mapTop - locationStart.latitude) * scale).toInt()
                    )
                    val ptStop = Point(
                        5 + ((locationStop.longitude - mapLeft) * scale).toInt(),
                        5 + ((mapTop - locationStop.latitude) * scale).toInt()
                    )
                    System.out.println("From (" + ptStart.x + ", " + ptStart.y + ") to (" + ptStop.x + ", " + ptStop.y+")");
                    canvas.drawLine(ptStart.x.toFloat(), ptStart.y.toFloat(), ptStop.x.toFloat(), ptStop.y.toFloat(), paint)
                }
            }

            // The marker is drawn as a 12 px square centered on the first and on the last
            // location, after the lines so it sits on top. If the last segment is empty, no end
            // marker is drawn.
            val pdrawable: Drawable? = ResourcesCompat.getDrawable(context.resources, R.drawable.map_point, null)

            route.segments.firstOrNull()?.locations?.firstOrNull()?.let { location ->
                Point(
                    5 + ((location.longitude - mapLeft) * scale).toInt(),
                    5 + ((mapTop - location.latitude) * scale).toInt()
                )
            }?.apply {
                pdrawable?.setBounds(x - 6, y - 6, x + 6, y + 6)
                pdrawable?.draw(canvas)
            }

            route.segments.lastOrNull()?.locations?.lastOrNull()?.let { location ->
                Point(
                    5 + ((location.longitude - mapLeft) * scale).toInt(),
                    5 + ((mapTop - location.latitude) * scale).toInt()
                )
            }?.apply {
                pdrawable?.setBounds(x - 6, y - 6, x + 6, y + 6)
                pdrawable?.draw(canvas)
            }

            return bitmap
        }
        return null
    }

    /**
     * Returns null for a null bitmap, a failed compression or any exception while writing. The
     * file is always map.png in the cache directory, so each call overwrites the previous image.
     */
    fun getMapImageUriFromBitmap(bitmap: Bitmap?, context: Context): Uri? {
        bitmap?.run {
            //Write file
            val filename = "map.png"
            val stream: FileOutputStream
            val file = File(context.cacheDir, filename)
            try {
                // PNG is lossless, so the quality value 100 has no effect.
                stream = FileOutputStream(file)

                //Compress bitmap
                val written = compress(Bitmap.CompressFormat.PNG, 100, stream)

                //Close
                stream.close()
                if (!written) return null
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }

            // The authority is the package name plus ".provider". It must match a FileProvider
            // declared for the app that shares the cache directory, or getUriForFile throws.
            return FileProvider.getUriForFile(
                context,
                context.applicationContext.packageName + ".provider",
                file
            )
        }

        return null
    }

    enum class GoalType {
        Distance,
        Time
    }

    enum class RideType(val type: String) {
        Run("run"),
        Walk("walk"),
        Bike("bike")
    }
}
