/*
 * Binds one fitness class's nullable attributes to Android views: tags, language flag, image,
 * level, date and duration labels, the replay countdown and an action button. getState derives a
 * State from the user's premium flag and from comparing the current time with the parsed UTC
 * startsAt and endsAt strings; setButton styles the button from that state and passes the same
 * value to the click callback. Attr holds the raw fields and formats their dates for display. When
 * attributes is null, most members fall back to false, null, an empty string or an early return.
 */
package it.bradatix.buddyfit.models.newModels

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.button.MaterialButton
import com.squareup.picasso.Picasso

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.User
import it.bradatix.buddyfit.models.base.Obj
import it.bradatix.buddyfit.models.newExplore.ExploreContent.PictureUrls
import it.bradatix.buddyfit.models.newExplore.ExploreContent.Workout
import it.bradatix.buddyfit.navigation.workouts.workout.download.WorkoutDownloadUtil
import it.bradatix.buddyfit.utilities.DateUtil
import it.bradatix.buddyfit.utilities.extensions.getCurrentLocale
import it.bradatix.buddyfit.utilities.extensions.toPx
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import it.bradatix.buddyfit.utilities.layouts.userClass.LiveTagView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Every member reads the inherited attributes property. When it is null, flags are false and most
 * view setters either write empty or placeholder content or leave the view unchanged.
 */
class BuddyfitClass : Obj<BuddyfitClass.Attr>() {

    /**
     * Clears the container first, so binding again replaces the tags rather than appending to
     * them. The replay-only tag is added first, with its own background, and only when the
     * attribute is true and addReplayOnlyTag is set. Then one view is added per tag, in list
     * order.
     */
    fun addTagInContainer(container: FlexboxLayout, addReplayOnlyTag: Boolean = true) {
        container.removeAllViews()
        val attr = attributes
        if (attr?.isReplayOnlyBool == true && addReplayOnlyTag) {
            val tv = LiveTagView(container.context)
            tv.layoutWith(
                "REPLAY ONLY",
                4.toPx,
                4.toPx,
                R.drawable.rounded_primary_5
            )
            container.addView(tv)
        }
        attr?.tags?.forEach { tag ->
            val customLayoutParams = tag.capitalize(Locale.ITALY)
            val tv = LiveTagView(container.context)
            tv.layoutWith(customLayoutParams, 4.toPx, 4.toPx)
            container.addView(tv)
        }
    }


    companion object {

        /**
         * getState produces these values; in setButton, OTHER hides the button.
         */
        enum class State {
            NOT_SUBSCRIBED, LIVE_NOT_STARTED, LIVE_BOOKED, LIVE_NOW, REPLAY, REPLAY_ONLY_NOT_STARTED, REPLAY_ONLY_BOOKED, OTHER
        }

        /**
         * A null input list gives an empty list. Null elements stay as null entries, so [a, null]
         * becomes [workoutA, null] and the output keeps the input's size.
         */
        fun toWorkouts(buddyfitClasses: List<BuddyfitClass?>?): List<Workout?> {
            val list = arrayListOf<Workout?>()
            buddyfitClasses?.forEach { buddyfitClass ->
                list.add(buddyfitClass?.toWorkout())
            }
            return list
        }


    }

    /**
     * Only the "it", "en" and "es" locale codes map to an emoji. Any other or missing locale, or
     * null attributes, gives an empty string.
     */
    private val flag: String
        get() = attributes?.let { attr ->
            when (attr.locale) {
                "it" -> "🇮🇹"
                "en" -> "🇬🇧"
                "es" -> "🇪🇸"
                else -> ""
            }
        } ?: ""

    /**
     * A null user or a user without an active premium gets NOT_SUBSCRIBED before any time check.
     * Branch order decides the result: LIVE_NOW wins first, and a replay-only class is never live.
     * A replay-only class that has already started falls through to REPLAY. A booked class that
     * has started but is no longer live is still LIVE_BOOKED. Example: a premium user and a
     * non-replay, unbooked class that ended an hour ago gives OTHER.
     */
    fun getState(user: User? = null): State {
        val attr = attributes
        return if (user?.isPremiumActive == true) {
            if (isLiveNow) State.LIVE_NOW
            else if (attr?.isReplayOnlyBool == true && isNotStarted && attr.bookedAt != null) {
                State.REPLAY_ONLY_BOOKED
            }
            else if (attr?.isReplayOnlyBool == true && isNotStarted) State.REPLAY_ONLY_NOT_STARTED
            else if (attr?.isReplay == true || attr?.isReplayOnlyBool == true) State.REPLAY
            else if (attr?.isBooked == true) State.LIVE_BOOKED
            else if (isNotStarted) State.LIVE_NOT_STARTED
            else State.OTHER
        } else State.NOT_SUBSCRIBED
    }

    /**
     * True only when startsAt parses and the current time is strictly before it. A missing or
     * unparseable start gives false, so such a class can never be LIVE_NOT_STARTED or
     * REPLAY_ONLY_*.
     */
    private val isNotStarted: Boolean
        get() = attributes?.let { attr ->
            val startDate = DateUtil.dateTimeStringToDateUTC(attr.startsAt) ?: return false
            Date().compareTo(startDate) < 0
        } ?: false

    /**
     * The live window opens five minutes before the start and closes at the end, with both bounds
     * included. Example: startsAt 18:00 and endsAt 18:45 make the class live from 17:55 through
     * 18:45. A replay-only class, or one with either date missing, is never live.
     */
    val isLiveNow: Boolean
        get() {
            attributes?.let { attr ->
                if (attr.isReplayOnlyBool == true) return false
                // Controlla se la classe è live rispetto al tempo attuale
                val startDate = DateUtil.dateTimeStringToDateUTC(attr.startsAt) ?: return false
                val endDate = DateUtil.dateTimeStringToDateUTC(attr.endsAt) ?: return false

                val startCal = Calendar.getInstance().apply { time = startDate }
                startCal.add(Calendar.MINUTE, -5)

                val currentDate = Date()

                // This negates "before the window or after the end", which is what makes both
                // bounds inclusive.
                return !(currentDate.compareTo(startCal.time) < 0 || currentDate.compareTo(endDate) > 0)
            } ?: return false
        }

    val isReplay: Boolean
        get() = attributes?.let { it.isReplay == true } ?: false

    /**
     * The view is always made visible, even when flag is empty.
     */
    fun setFlag(view: TextView) {
        view.visibility = View.VISIBLE
        view.text = flag
    }

    /**
     * A null or blank URL loads the placeholder drawable directly. Otherwise the URL is loaded,
     * showing the placeholder meanwhile and scaled with fit and centerCrop to the view's size.
     */
    fun setImageInView(imageView: ImageView) {
        val attr = attributes
        if (attr?.imageUrl.isNullOrBlank()) {
            Picasso.get()
                .load(R.drawable.placeholder)
                .into(imageView)
        }
        else attr?.imageUrl.let {
            Picasso.get()
                .load(attr?.imageUrl)
                .placeholder(R.drawable.placeholder)
                .fit()
                .centerCrop()
                .into(imageView)
        }
    }

    /**
     * Prefers the server-translated level and otherwise uses the local resource string, which is
     * empty for an unknown level. The icon is set only for the three known levels; for any other
     * level, drawables already on the view are not cleared.
     */
    fun setClassLevelView(levelView: TextView) {
        val attr = attributes
        val string = attr?.levelTranslated ?: getLevelTranslations(levelView.context)
        levelView.text = string.capitalize(Locale.getDefault())
        levelIcon?.let {
            levelView.setCompoundDrawablesWithIntrinsicBounds(it, 0,0,0)
            levelView.compoundDrawablePadding = 8.toPx
        }
    }


    /**
     * Returns null for any level other than the three keys that getLevelTranslations also
     * recognises.
     */
    val levelIcon: Int?
        get() {
            val attr = attributes
            return when(attr?.level) {
                "beginner" -> R.drawable.ic_class_level_beginner
                "intermediate" -> R.drawable.ic_class_level_intermediate
                "advanced" -> R.drawable.ic_class_level_advanced
                else -> null
            }
        }

    private fun getLevelTranslations(context: Context): String {
        val attr = attributes
            return when(attr?.level) {
                "beginner" -> context.resources.getString(R.string.beginner)
                "intermediate" -> context.resources.getString(R.string.intermediate)
                "advanced" -> context.resources.getString(R.string.advanced)
                else -> ""
            }
    }

    /**
     * Replay classes, or any class when forceReplayDate is true, show the date from
     * replayBookedAt; all others use startsAt. An unparseable date leaves only the suffix, such as
     * " • 45 min". Example: a class today at 18:00 lasting 45 minutes shows the class_today_time
     * text with "18:00", followed by " • 45 min".
     */
    fun setDataDurationView(view: TextView, forceReplayDate: Boolean = false) {
        val attr = attributes
        if (attr?.isReplay == true || forceReplayDate) view.text = attr?.formattedReplayBookedStartDateTime(view.context) + " • ${attr?.duration} min"
        else view.text = attr?.formattedStartDateTime(view.context) + " • ${attr?.duration} min"
    }

    /**
     * Shows the date without the time, then the duration and the flag. Example: a class tomorrow
     * lasting 30 minutes, in Italian, shows the tomorrow string followed by " • 30 min 🇮🇹".
     */
    fun setDataDurationFlagView(view: TextView) {
        val attr = attributes
        view.text = attr?.formattedStartDate(view.context) + " • ${attr?.duration} min" + " $flag"

    }

    fun setReplayAvailableTime(availableTimeTv: TextView) {
        // A downloaded workout's file name carries a timestamp; it stays available for a week after it
        val diff = if (WorkoutDownloadUtil.isWorkoutDownloaded(_id)) {
            val path = WorkoutDownloadUtil.workoutFilePath(_id)
            val filenameArray = path?.split("_")
            // The path must split on "_" into at least three parts, and the third part's text
            // before its last "." must be digits; otherwise get or toLong throws. Example: a third
            // part of "1000.mp4" yields the timestamp "1000".
            val timestamp = filenameArray?.get(2)?.substring(startIndex = 0, endIndex = filenameArray[2].lastIndexOf("."))
            if (timestamp != null) timestamp.toLong() + WorkoutDownloadUtil.SEVEN_DAYS_IN_MILLIS - Date().time else 0L
        } else 0L

        // A still-valid download (diff > 0) wins over the replay window. When the download is
        // absent or expired, the replay window from the attributes is used; if that is null, the
        // method returns and the text stays unchanged.
        val matchTitleMillis = if (diff <= 0) attributes?.remainingReplayMillis() ?: return else diff
        val context = availableTimeTv.context
        // Above one day it shows whole days plus one: 36 h gives 1 + 1 = 2 days. Exactly 24 h is
        // not above the limit, so it falls to the clock branch and shows "24:00:00".
        if (matchTitleMillis > 24 * 60 * 60 * 1000) {
            val count = (matchTitleMillis / (24 * 60 * 60 * 1000)) + 1
            availableTimeTv.text = context?.getString(R.string.days, count.toString())
        } else if (matchTitleMillis > 0) {
            // Example: 3,725,000 ms is 3725 s, which is 62 min and 1 h, leaving 2 min and 5 s, so
            // it shows "01:02:05". Zero or negative time leaves the text unchanged.
            val seconds = matchTitleMillis/1000
            val minutes = seconds/60
            val hours = minutes/60
            val secondsLeft = seconds % 60
            val minutesLeft = minutes % 60

            val stringHOur = if (hours < 10) "0$hours" else hours.toString()
            val stringMinuts = if (minutesLeft < 10) "0$minutesLeft" else minutesLeft.toString()
            val stringSeconds = if (secondsLeft < 10) "0$secondsLeft" else secondsLeft.toString()
            availableTimeTv.text = "$stringHOur:$stringMinuts:$stringSeconds"
        }

    }

    /**
     * The state is computed once, and the click listener receives that same value even if time has
     * passed since binding. Every branch except NOT_SUBSCRIBED resets the icon to null, so a lock
     * set by an earlier bind does not remain. OTHER hides the button, but the listener is still
     * attached. LIVE_NOT_STARTED and REPLAY_ONLY_NOT_STARTED share the same text and style.
     */
    fun setButton(button: MaterialButton, user: User?, onClick: (State) -> Unit) {
        val context = button.context
        button.visibility = View.VISIBLE
        val state = getState(user)
        when(state) {
            State.LIVE_NOW -> {
                button.text = context.getString(R.string.item_class_button_ready)
                button.backgroundTintList = ContextCompat.getColorStateList(context, R.color.primaryRed)
                button.strokeColor = ContextCompat.getColorStateList(context, R.color.primaryRed)
                button.setTextColor(ContextCompat.getColor(context, R.color.lightWhite))
                button.icon = null
            }
            State.LIVE_BOOKED -> {
                button.text = context.getString(R.string.item_class_button_booked)
                button.backgroundTintList = ContextCompat.getColorStateList(context, R.color.primaryRed)
                button.strokeColor = ContextCompat.getColorStateList(context, R.color.primaryRed)
                button.setTextColor(ContextCompat.getColor(context, R.color.lightWhite))
                button.icon = null
            }
            State.LIVE_NOT_STARTED -> {
                button.text = context.getString(R.string.item_class_button_subscribed)
                button.backgroundTintList = ContextCompat.getColorStateList(context, R.color.transparent)
                button.strokeColor = ContextCompat.getColorStateList(context, R.color.lightWhite)
                button.setTextColor(ContextCompat.getColor(context, R.color.lightWhite))
                button.icon = null
            }
            State.REPLAY -> {
                button.text = context.getString(
                    if (attributes?.isCompleted == true) {
                        R.string.item_class_button_replay_again
                    } else {
                        R.string.item_class_button_replay
                    }
                )
                button.backgroundTintList = ContextCompat.getColorStateList(context, R.color.transparent)
                button.strokeColor = ContextCompat.getColorStateList(context, R.color.lightWhite)
                button.setTextColor(ContextCompat.getColor(context, R.color.lightWhite))
                button.icon = null
            }
            State.REPLAY_ONLY_BOOKED -> {
                button.text = context.getString(R.string.item_class_button_replay_booked)
                button.backgroundTintList = ContextCompat.getColorStateList(context, R.color.primaryRed)
                button.strokeColor = ContextCompat.getColorStateList(context, R.color.primaryRed)
                button.setTextColor(ContextCompat.getColor(context, R.color.lightWhite))
                button.icon = null
            }
            State.REPLAY_ONLY_NOT_STARTED -> {
                button.text = context.getString(R.string.item_class_button_subscribed)
                button.backgroundTintList = ContextCompat.getColorStateList(context, R.color.transparent)
                button.strokeColor = ContextCompat.getColorStateList(context, R.color.lightWhite)
                button.setTextColor(ContextCompat.getColor(context, R.color.lightWhite))
                button.icon = null
            }
            State.NOT_SUBSCRIBED -> {
                button.text = context.getString(R.string.item_class_button_not_subscribed)
                button.backgroundTintList = ContextCompat.getColorStateList(context, R.color.lightWhite)
                button.strokeColor = ContextCompat.getColorStateList(context, R.color.lightWhite)
                button.setTextColor(ContextCompat.getColor(context, R.color.primary))
                button.icon = ContextCompat.getDrawable(context, R.drawable.ic_lock)
            }
            else -> {
                button.visibility = View.GONE
            }
        }
        button.setSafeOnClickListener {
            onClick(state)
        }
    }

    /**
     * For a replay, bookedAt is used first and replayBookedAt second; otherwise startsAt is used.
     * A missing or unparseable date returns early and leaves the view unchanged. The live check is
     * independent of the chosen date, because isLiveNow reads startsAt and endsAt.
     */
    fun setBookedString(textView: TextView) {
        val attr = attributes
        val dateString = if (attr?.isReplay == true) {
            attr.bookedAt ?: attr.replayBookedAt ?: return
        } else {
            attr?.startsAt ?: return
        }

        val date = DateUtil.dateTimeStringToDateUTC(dateString) ?: return
        val context = textView.context
        // Only this branch sets a text colour; the other branches keep whatever colour the view
        // already had.
        if (isLiveNow) {
            textView.text = context.resources.getString(R.string.class_is_live)
            textView.setTextColor(
                ResourcesCompat.getColor(
                    context.resources,
                    R.color.primaryRed,
                    null
                )
            )
            return
        }
            val today = DateUtil.isToday(date)
            val tomorrow = DateUtil.isTomorrow(date)
            // Today and tomorrow get a word followed by " · ". Other days get the date without the
            // year and a space. The hour and minute follow in every case.
            val prefixDay =
                if (today) "${context.resources.getString(R.string.oggi)} · "
                else if (tomorrow) "${context.resources.getString(R.string.tomorrow)} · "
                else "${DateUtil.dateUTCToItalianDateStringWithoutYear(date)} "
            textView.text = "$prefixDay${DateUtil.getHourMinuteStringFromDate(date)}"
    }

    /**
     * Copies only the listed fields, using the same imageUrl for all three picture sizes.
     * Description, trainer, level, tags and the booking fields are not carried over.
     */
    fun toWorkout(): Workout {
        val attr = attributes
        val workout = Workout()
        workout.id = _id
        workout.name = attr?.name
        workout.duration = attr?.duration
        workout.pictureUrls = PictureUrls().apply {
            list = attr?.imageUrl
            hero = attr?.imageUrl
            planner = attr?.imageUrl
        }
        workout.isReplay = attr?.isReplay
        workout.isReplayOnly = attr?.isReplayOnlyBool
        workout.locale = attr?.locale
        workout.equipments = attr?.equipments
        return workout
    }

    /**
     * Every field is nullable and defaults to null, so a class can be built from partial data.
     * Date fields are kept as strings and parsed again with DateUtil.dateTimeStringToDateUTC on
     * each use. isReplayOnlyBool drives the replay-only states and disables the live check.
     */
    class Attr(

        val name: String? = null,
        val description: String? = null,

        val duration: Int? = null,
        val startsAt: String? = null,
        val endsAt: String? = null,
        val bookedAt: String? = null,

        val trainerName: String? = null,
        val trainerImage: String? = null,

        val category: String? = null,
        val categoryKey: String? = null,
        val level: String? = null,
        val levelTranslated: String? = null,
        val locale: String? = null,

        val imageUrl: String? = null,

        val isReplay: Boolean? = null,
        val isReplayOnlyBool: Boolean? = null,
        val availableHours: Int? = null,
        val tags: List<String>? = null,
        val equipments: List<String>? = null,
        val isBooked: Boolean? = null,
        val isLiveBooked: Boolean? = null,
        val replayBookedAt: String? = null,
        val weekNumber: Int? = null,
        val orderNumber: Int? = null,
        val isCompleted: Boolean? = null

    ) {

        /**
         * Returns "" when startsAt is missing or does not parse.
         */
        fun formattedStartDateTime(context: Context?): String {
            startsAt ?: return ""
            val startsAtDate = DateUtil.dateTimeStringToDateUTC(startsAt) ?: return ""
            return formattedDateTime(startsAtDate, context)
        }

        /**
         * Uses the H:mm pattern in the Italian locale, so the hour has no leading zero: "9:05",
         * not "09:05".
         */
        fun formattedStartTime(): String {
            startsAt ?: return ""
            val startsAtDate = DateUtil.dateTimeStringToDateUTC(startsAt) ?: return ""
            return formattedStartTime(startsAtDate)
        }

        fun formattedStartDate(context: Context?): String {
            startsAt ?: return ""
            val startsAtDate = DateUtil.dateTimeStringToDateUTC(startsAt) ?: return ""
            return formattedDate(startsAtDate, context)
        }

        /**
         * Formats replayBookedAt the same way that formattedStartDateTime formats startsAt.
         */
        fun formattedReplayBookedStartDateTime(context: Context?): String {
            replayBookedAt ?: return ""
            val startsAtDate = DateUtil.dateTimeStringToDateUTC(replayBookedAt) ?: return ""
            return formattedDateTime(startsAtDate, context)
        }

        /**
         * Today and tomorrow use resource strings with the time inserted, and become "" when
         * context is null. Other days use the app locale, or Italian when context is null. Any "."
         * is removed and the first letter is capitalised, e.g. "lun, 3 marzo 18:00" becomes "Lun,
         * 3 marzo 18:00".
         */
        private fun formattedDateTime(startsAtDate: Date, context: Context?): String {
            return when {
                DateUtil.isToday(startsAtDate) -> context?.getString(R.string.class_today_time, formattedStartTime(startsAtDate)) ?: ""
                DateUtil.isTomorrow(startsAtDate) -> context?.getString(R.string.class_tomorrow_time, formattedStartTime(startsAtDate)) ?: ""
                else -> SimpleDateFormat("E, d MMMM H:mm", context?.getCurrentLocale() ?: Locale.ITALY).format(startsAtDate).replace(".", "").capitalize(Locale.getDefault())
            }
        }

        /**
         * Same rules as formattedDateTime but without the time, with today and tomorrow shown as
         * plain words.
         */
        private fun formattedDate(startsAtDate: Date, context: Context?): String {
            return when {
                DateUtil.isToday(startsAtDate) -> context?.getString(R.string.oggi) ?: ""
                DateUtil.isTomorrow(startsAtDate) -> context?.getString(R.string.tomorrow) ?: ""
                else -> SimpleDateFormat("E, d MMMM", context?.getCurrentLocale() ?: Locale.ITALY).format(startsAtDate).replace(".", "").capitalize(Locale.getDefault())
            }
        }

        private fun formattedStartTime(startsAtDate: Date): String {
            return SimpleDateFormat("H:mm", Locale.ITALY).format(startsAtDate)
        }

        fun durationString(context: Context?): String? {
            // The return inside the argument exits the function, so a null duration gives null; a
            // null context also gives null.
            return context?.getString(R.string.class_minutes, duration?.toString() ?: return null)
        }

        /**
         * The replay ends availableHours after endsAt: endsAt at 18:00 with 48 available hours
         * ends two days later at 18:00. Returns null if either value is missing.
         */
        fun remainingReplayMillis(): Long? {
            availableHours ?: return null
            val endsAtDate = DateUtil.dateTimeStringToDateUTC(endsAt) ?: return null
            val replayEndDate = Calendar.getInstance().apply {
                time = endsAtDate
                add(Calendar.HOUR, availableHours)
            }
            return DateUtil.remainingMillis(replayEndDate.time, 0L)
        }

        /**
         * The label is null when context is null; the second value follows
         * replayAvailableTimeString.
         */
        fun availableShortSpanned(context: Context?): Pair<String?, String?> {
            return context?.getString(R.string.item_class_replay_date) to replayAvailableTimeString(
                context
            )
        }

        /**
         * Uses the same thresholds and formatting as setReplayAvailableTime, but returns "" when
         * the remaining time is unknown and null when it is zero or negative. The days branch also
         * gives null without a context, while the clock branch does not need one.
         */
        fun replayAvailableTimeString(context: Context?): String? {
            val matchTitleMillis = remainingReplayMillis() ?: return ""
            return if (matchTitleMillis > 24 * 60 * 60 * 1000) {
                context?.getString(
                    R.string.days,
                    ((matchTitleMillis / (24 * 60 * 60 * 1000)) + 1).toString()
                )
            } else if (matchTitleMillis > 0) {
                val seconds = matchTitleMillis / 1000
                val minutes = seconds / 60
                val hours = minutes / 60
                val secondsLeft = seconds % 60
                val minutesLeft = minutes % 60

                val stringHOur = if (hours < 10) "0$hours" else hours.toString()
                val stringMinuts = if (minutesLeft < 10) "0$minutesLeft" else minutesLeft.toString()
                val stringSeconds = if (secondsLeft < 10) "0$secondsLeft" else secondsLeft.toString()
                "$stringHOur:$stringMinuts:$stringSeconds"
            } else null
        }
    }
}
