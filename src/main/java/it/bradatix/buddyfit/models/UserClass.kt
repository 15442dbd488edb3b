/*
 * Wraps a class record in ObjRelMeta with its attributes, trainer relations and suggested classes,
 * and turns raw server fields into display values. toBuddyfitClass copies the attributes and the
 * first trainer into a BuddyfitClass. The ClassAttr getters recompute dates, durations, countdowns
 * and progress on every read. The countdowns use timeOffset, which stays null until both
 * serverTime and localTime are set.
 */
package it.bradatix.buddyfit.models

import it.bradatix.buddyfit.models.base.ObjRelMeta
import it.bradatix.buddyfit.models.newModels.BuddyfitClass
import it.bradatix.buddyfit.utilities.DateUtil
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class UserClass : ObjRelMeta<UserClass.ClassAttr, UserClass.Relation, UserClass.Meta>() {

    /**
     * Returns null when attributes is missing; otherwise builds a new BuddyfitClass with the same
     * _id and an Attr copied from these attributes, including the derived duration and replay
     * flags.
     */
    fun toBuddyfitClass(): BuddyfitClass? {
        val attr = attributes ?: return null
        val bc = BuddyfitClass()
        // Only the first trainer feeds the instructor fields. A null level becomes the text "null"
        // in level. isLiveBooked is true only when the class is booked and replayBookedAt
        // is null.
        val attrObj = BuddyfitClass.Attr(
            name = attr.name,
            duration = attr.duration,
            startsAt = attr.startsAt,
            endsAt = attr.endsAt,
            trainerName = relationships?.trainer?.attributes?.fullName,
            trainerImage = relationships?.trainer?.attributes?.profilePicture,
            category = attr.category,
            categoryKey = attr.classCategory,
            level = attr.level.toString(),
            levelTranslated = attr.levelTranslated,
            locale = attr.lang,
            imageUrl = attr.listPictureUrl,
            isReplay = attr.isReplay,
            isReplayOnlyBool = attr.isReplayOnlyBool,
            availableHours = attr.availableHours,
            tags = attr.tags,
            equipments = attr.equipmentsListKeys,
            isBooked = attr.isBooked,
            replayBookedAt = attr.replayBookedAt,
            isLiveBooked = attr.isBooked == true && attr.replayBookedAt == null,
            )
        bc._id = _id
        bc.attributes = attrObj
        return bc
    }

    class Relation {
        var trainer: Trainer? = null
        var secondTrainer: Trainer? = null
        var thirdTrainer: Trainer? = null
    }

    class Meta {
        var suggestedClasses: List<SuggestedClass>? = null
    }

    /**
     * Holds the raw class fields. Every val with a getter is recomputed from them on each read, so
     * changing startsAt, endsAt, serverTime or localTime changes the duration, countdowns and
     * fraction at once.
     */
    class ClassAttr {
        companion object {
            const val FINISHED = "finished"
            enum class ClassLevel { advanced, intermediate, beginner }
        }

        var name: String? = null
        var category: String? = null
        private var typology: String? = null
        var classCategory: String? = null
        var status: String? = null
        var description: String? = null
        private var htmlName: String? = null
        var startsAt: String? = null
        var endsAt: String? = null
        var tags: List<String>? = null
        var isFollowed: Boolean? = null
        var deepLinks: DeepLinks? = null
        var goodForLabels: List<String>? = null
        var downloadUrl: String? = null
        var level: ClassLevel? = null
        var listPictureUrl: String? = null
        var equipmentsList: List<String>? = null
        var equipmentsListKeys: List<String>? = null
        var equipments: String? = null
        var serverTime: Long? = null
        var localTime: Long? = null
        
        /**
         * serverTime is in seconds and localTime in milliseconds, so the offset is in
         * milliseconds: serverTime 1000 and localTime 999500 give 500. It is null when either one
         * is unset.
         */
        val timeOffset: Long? get() {
            val st = serverTime
            val lt = localTime
            return if ((st != null) && (lt != null)) {
                (st * 1000L) - lt
            } else null
        }

        val htmlNameOrName: String? get() {
            // A blank htmlName, such as one made only of spaces, falls back to name.
            return if (htmlName.isNullOrBlank()) name else htmlName
        }
        val startsDate: Date? get() = DateUtil.dateTimeUTCStringToDate(startsAt)
        val endsDate: Date? get() = DateUtil.dateTimeUTCStringToDate(endsAt)

        var isReplayOnlyBool: Boolean? = null
        var lang: String? = null
        var levelTranslated: String? = null
        var availableHours: Int? = null

        private var isMasterclass: Boolean? = null
        var isBooked: Boolean? = null
        var replayBookedAt: String? = null
        /**
         * Only an exact, case-sensitive typology match counts, and a null isMasterclass alone does
         * not make a class special.
         */
        val isSpecialClass get() = isMasterclass == true || typology == "special guest"

        var _isReplay: Boolean = false
        /**
         * True when status equals FINISHED or when _isReplay has been set, so a finished class
         * counts as a replay even without the flag.
         */
        val isReplay get() = status == FINISHED || _isReplay

        /**
         * Stores the current epoch milliseconds, which gives timeOffset its local side.
         */
        fun setLocalTime() { localTime = Calendar.getInstance(TimeZone.getTimeZone("UTC")).timeInMillis }

        // The replay stays available for availableHours (24 by default) after the class ends
        val endsReplayDate: Date?
            get() {
                val date = endsDate ?: return null
                val cal = Calendar.getInstance()
                cal.time = date
                // With endsAt at 10:00 and availableHours 2, the replay ends at 12:00.
                val hours = availableHours ?: 24
                cal.add(Calendar.HOUR, hours)
                return cal.time
            }

        // Durata
        val duration: Int? get() = DateUtil.durationInMinutes(startsDate, endsDate)
        private val durationInMillis: Long? get() = DateUtil.durationInMillis(startsDate, endsDate)
        val remainingMillis: Long? get() = DateUtil.remainingMillis(startsDate, timeOffset)
        private val passedMillis: Long? get() = DateUtil.passedMillis(startsDate, timeOffset)

        // Seconds are highlighted in red during the last minute
        val remainingShortHtml: String? get() {
            val timeDiff = remainingMillis ?: return null
            // A zero or negative remainder yields null rather than "00:00".
            if (timeDiff <= 0L) return null
            val seconds = timeDiff / 1000
            val minutes = seconds / 60
            val remainingSeconds = seconds % 60
            // For example, 75000 ms gives 75 s, that is 1 min and 15 s, so "01:15"; 45000 ms falls
            // within the last minute and gives "00:" with 45 inside the font tag.
            return if (timeDiff <= 60000L) "${if (minutes >= 10L) minutes else "0$minutes"}:<font color=#FF5D66>${if (remainingSeconds >= 10L) remainingSeconds else "0$remainingSeconds"}</font>" else "${if (minutes >= 10L) minutes else "0$minutes"}:${if (remainingSeconds >= 10L) remainingSeconds else "0$remainingSeconds"}"
        }

        val passedShortString: String? get() {
            val timeDiff = passedMillis ?: return null
            if (timeDiff <= 0L) return null
            val seconds = timeDiff / 1000
            val minutes = seconds / 60
            val remainingSeconds = seconds % 60
            // Minutes are not wrapped into hours, so 3725000 ms gives "62:05".
            return "${if (minutes < 10L) "0$minutes" else minutes}:${if (remainingSeconds < 10L) "0$remainingSeconds" else remainingSeconds}"
        }

        val passedFraction: Double get() {
            // A missing passed time counts as 0 and a missing duration as 1 ms, so the result is
            // still a number. The clamp keeps it within 0..1: 15 of 60 minutes gives 0.25 and 90
            // of 60 gives 1.0.
            val passed = passedMillis?.toDouble() ?: 0.0
            val duration = durationInMillis?.toDouble() ?: 1.0
            val frac = passed / duration
            return Math.max(Math.min(frac, 1.0), 0.0)
        }

    }
}
