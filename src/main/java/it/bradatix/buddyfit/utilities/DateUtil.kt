package it.bradatix.buddyfit.utilities

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Date helpers for the strings the backend sends and expects.
 *
 * Dates travel as "yyyy-MM-dd" and date-times as ISO-8601 UTC, e.g. "2026-12-17T18:00:00.000Z".
 * Functions with UTC in their name read or write in UTC; the others use the device's zone. Day
 * checks (isToday, isTomorrow, ...) compare calendar days in the device's zone.
 * Formatters are made on every call, since SimpleDateFormat is not thread-safe.
 */
object DateUtil {
    private const val DATE_FORMAT = "yyyy-MM-dd"
    private const val DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
    private const val HOUR_MINUTE_FORMAT = "HH:mm"
    private const val ITALIAN_DATE_WITHOUT_YEAR_FORMAT = "dd/MM"

    /**
     * Date-time patterns tried in order. parse reads only the leading part it needs, so
     * "yyyy-MM-dd'T'HH:mm:ss" also takes a string with a zone or fraction it does not name.
     */
    private val DATE_TIME_PARSE_FORMATS = listOf(
        DATE_TIME_FORMAT,
        "yyyy-MM-dd'T'HH:mm:ss'Z'",
        "yyyy-MM-dd'T'HH:mm:ss.SSS",
        "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd HH:mm:ss"
    )

    private val utc: TimeZone get() = TimeZone.getTimeZone("UTC")

    private fun format(pattern: String, timeZone: TimeZone? = null): SimpleDateFormat =
        SimpleDateFormat(pattern, Locale.US).apply {
            isLenient = false
            timeZone?.let { this.timeZone = it }
        }

    private fun parse(string: String?, patterns: List<String>, timeZone: TimeZone?): Date? {
        if (string.isNullOrBlank()) return null
        patterns.forEach { pattern ->
            try {
                return format(pattern, timeZone).parse(string.trim())
            } catch (e: ParseException) {
                // Try the next pattern
            }
        }
        return null
    }

    /****** String -> Date *******/

    /**
     * "yyyy-MM-dd" as midnight in the device's zone; null when missing or unreadable.
     */
    fun dateStringToDate(dateString: String?): Date? =
        parse(dateString, listOf(DATE_FORMAT), null)

    /**
     * "yyyy-MM-dd" as midnight UTC; null when missing or unreadable.
     */
    fun dateUTCStringToDate(dateString: String?): Date? =
        parse(dateString, listOf(DATE_FORMAT), utc)

    /**
     * ISO-8601 UTC date-time, e.g. "2026-12-17T18:00:00.000Z"; null when missing or unreadable.
     */
    fun dateTimeUTCStringToDate(dateTimeString: String?): Date? =
        parse(dateTimeString, DATE_TIME_PARSE_FORMATS, utc)

    /**
     * A date-time string read as UTC, the same way as dateTimeUTCStringToDate.
     */
    fun dateTimeStringToDateUTC(dateTimeString: String?): Date? =
        dateTimeUTCStringToDate(dateTimeString)

    /****** Date -> String *******/

    /**
     * The UTC day of date as "yyyy-MM-dd".
     */
    fun dateUTCToDateString(date: Date): String = format(DATE_FORMAT, utc).format(date)

    /**
     * date as ISO-8601 UTC, e.g. "2026-12-17T18:00:00.000Z".
     */
    fun dateTimeUTCToDateTimeString(date: Date): String = format(DATE_TIME_FORMAT, utc).format(date)

    /**
     * The UTC day and month as "dd/MM", e.g. "17/12"; null without a date.
     */
    fun dateUTCToItalianDateStringWithoutYear(date: Date?): String? =
        date?.let { format(ITALIAN_DATE_WITHOUT_YEAR_FORMAT, utc).format(it) }

    /**
     * "HH:mm" in the device's zone; null without a date.
     */
    fun getHourMinuteStringFromDate(date: Date?): String? =
        date?.let { format(HOUR_MINUTE_FORMAT).format(it) }

    /**
     * "HH:mm" in UTC.
     */
    fun getHourMinuteUTCStringFromDate(date: Date): String = format(HOUR_MINUTE_FORMAT, utc).format(date)

    /****** Durations *******/

    /**
     * Milliseconds from start to end (negative when end comes first); null if either is missing.
     */
    fun durationInMillis(start: Date?, end: Date?): Long? {
        if (start == null || end == null) return null
        return end.time - start.time
    }

    /**
     * Whole minutes from start to end, truncated; null if either is missing.
     */
    fun durationInMinutes(start: Date?, end: Date?): Int? =
        durationInMillis(start, end)?.let { TimeUnit.MILLISECONDS.toMinutes(it).toInt() }

    /**
     * Whole days from start to end, truncated (47 hours give 1); null if either is missing.
     */
    fun durationInDays(start: Date?, end: Date?): Int? =
        durationInMillis(start, end)?.let { TimeUnit.MILLISECONDS.toDays(it).toInt() }

    /**
     * Milliseconds left until date, negative once it has passed. timeOffset is the server clock
     * minus the device clock in milliseconds (null counts as 0), so the count follows the server.
     */
    fun remainingMillis(date: Date?, timeOffset: Long?): Long? {
        date ?: return null
        return date.time - (System.currentTimeMillis() + (timeOffset ?: 0L))
    }

    /**
     * Milliseconds gone since date, negative before it; timeOffset as in remainingMillis.
     */
    fun passedMillis(date: Date?, timeOffset: Long?): Long? =
        remainingMillis(date, timeOffset)?.let { -it }

    /**
     * Age in whole years today for someone born on date; null without a date.
     */
    fun getAge(date: Date?): Int? {
        date ?: return null
        val birth = Calendar.getInstance().apply { time = date }
        val today = Calendar.getInstance()
        var age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
        // One year less until this year's birthday is reached.
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH) ||
            (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH) &&
                    today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))
        ) {
            age--
        }
        return age
    }

    /****** Day checks (device's zone) *******/

    /**
     * True when both dates fall on the same calendar day.
     */
    fun isSameDate(date1: Date?, date2: Date?): Boolean {
        if (date1 == null || date2 == null) return false
        val cal1 = Calendar.getInstance().apply { time = date1 }
        val cal2 = Calendar.getInstance().apply { time = date2 }
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)
    }

    private fun isDaysFromToday(date: Date?, days: Int): Boolean {
        val day = Calendar.getInstance().apply { add(Calendar.DATE, days) }
        return isSameDate(date, day.time)
    }

    fun isToday(date: Date?): Boolean = isDaysFromToday(date, 0)

    fun isTomorrow(date: Date?): Boolean = isDaysFromToday(date, 1)

    fun isYesterday(date: Date?): Boolean = isDaysFromToday(date, -1)

    /**
     * True when date is before now; false without a date.
     */
    fun isPast(date: Date?): Boolean = date?.before(Date()) ?: false
}
