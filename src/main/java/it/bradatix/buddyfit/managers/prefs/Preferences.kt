/*
 * Persists app settings in a named private SharedPreferences file, one key per setting.
 * Object-valued settings are turned into JSON with Gson through write and writePref, and read back
 * through readPref, which treats a missing or blank string as absent before deserializing. Plain
 * Boolean and String settings are read and written directly, each with its own default. Every
 * setter uses apply, so a new value is visible to readers of the same SharedPreferences at once
 * while the disk write finishes later. The JSON getters return null rather than an empty object
 * when nothing is stored.
 */
package it.bradatix.buddyfit.managers.prefs

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson

import it.bradatix.buddyfit.models.Dismisses
import it.bradatix.buddyfit.models.LiveFilters
import it.bradatix.buddyfit.models.RedirectPage
import it.bradatix.buddyfit.models.User
import it.bradatix.buddyfit.models.responses.CoreConfData
import it.bradatix.buddyfit.navigation.classFeedback.WorkoutInfoForFeedback
import it.bradatix.buddyfit.navigation.streaming.tracking.TrackingOfflineSavedRequests
import it.bradatix.buddyfit.navigation.workouts.workout.download.WorkoutsSavedData

class Preferences(context: Context, prefFileName: String) {
    /**
     * Android returns the same SharedPreferences object for the same file name within a process,
     * so two instances built with the same prefFileName see each other's writes.
     */
    private val preferences: SharedPreferences = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE)

    /**
     * These strings are the stored keys; renaming one leaves data already saved under the old key
     * unreachable.
     */
    companion object {
        private const val CORE_CONF_KEY = "CoreConf"
        private const val USER_KEY = "User"
        private const val REDIRECT_PAGE_KEY = "RedirectPage"
        private const val LIVE_FILTERS_KEY = "LiveFilters"
        private const val WORKOUTS_SAVED_DATA_KEY = "WorkoutsSavedData"
        private const val TRACKING_OFFLINE_REQUESTS_SAVED_DATA_KEY = "TrackingOfflineRequestsSavedData"
        private const val OFFLINE_MODE_KEY = "OfflineMode"
        private const val SHOULD_SHOW_PAYWALL_KEY = "ShouldShowPaywall"
        private const val DISMISSES_KEY = "Dismisses"
        private const val LOCALE_KEY = "Locale"
        private const val FEEDBACK_SENT = "FeedbackSent"
        private const val SHOULD_SHOW_ONBOARDING_MEDITATION_KEY = "ShouldShowOnboardingMeditation"
        private const val SHOULD_SHOW_ONBOARDING_RUNNING_KEY = "ShouldShowOnboardingRunning"
        private const val APP_REVIEW_KEY = "AppReview"
        private const val SHOULD_CHECK_XMAS_CONTEST_NEW_TICKET_KEY = "ShouldCheckXmasContestNewTicket"
        private const val LAST_WORKOUT_DATE_FOR_XMAS_CONTEST_KEY = "LastWorkoutDateForXmasContest"
        private const val SHOULD_SHOW_WHATSNEW_KEY = "ShouldShowWhatsnewYearInReview"
        private const val MEDITATION_CATEGORY_INTRO_PLAYED = "MeditationCategoryIntroPlayed"
        private const val MEDITATION_MOOD_FIRST_TIME = "MeditationMoodFirstTime"
        private const val MEDITATION_LAST_INSERTED_MOOD = "MeditationLastInsertedMood"
        private const val SHOULD_SHOW_FOLLOW_WORKOUT_OR_GUIDE_TOOLTIP = "ShouldShowFollowWorkoutOrGuideTooltip"
        private const val SHOULD_SHOW_RUNNING_MAP_TOOLTIP = "ShouldShowRunningMapTooltip"
        private const val SHOULD_SHOW_RUNNING_SESSION_TYPE_TOOLTIP = "ShouldShowRunningSessionTypeTooltip"
        private const val RUNNING_MAIN_INFO_SETTINGS = "RunningMainInfoSettings"
        private const val SHOULD_SHOW_DOWNLOAD_WORKOUT_TOOLTIP = "ShouldShowDownloadWorkoutTooltip"
        private const val MEDITATION_NOTIFIED = "MeditationNotified"
        private const val WORKOUT_INFO = "WorkoutInfoForFeedback"
        private const val DISNEY_CHALLENGE_SUGGESTIONS = "DisneyChallengeSuggestions"
        private const val SUGGESTED_STRETCHING = "SuggestedStretching"

    }

    /*******************************************************************************************
     *
     * PUBLIC METHODS
     * Getters & Setters
     *
     *******************************************************************************************/

    /****** Preferences managed by GSON *******/
    var coreConf: CoreConfData?
    get() {
        // readPref has already turned missing or blank text into null; stored text that is not
        // valid JSON for CoreConfData makes Gson throw instead of returning null.
        val rawData = readPref(CORE_CONF_KEY)
        return if(rawData.isNullOrBlank()) {
            null
        } else {
            Gson().fromJson(rawData, CoreConfData::class.java)
        }
    }

    set(coreConf) {
        // Assigning null removes the entry through write; any other value replaces the whole
        // stored JSON.
        write(CORE_CONF_KEY, coreConf)
    }

    var user: User?
    get() {
        val rawData = readPref(USER_KEY)
        return if(rawData.isNullOrBlank()) {
            null
        } else {
            Gson().fromJson(rawData, User::class.java)
        }
    }

    set(user) {
        write(USER_KEY, user)
    }

    var redirectPage: RedirectPage?
    get() {
        val rawData = readPref(REDIRECT_PAGE_KEY)
        return if(rawData.isNullOrBlank()) {
            null
        } else {
            Gson().fromJson(rawData, RedirectPage::class.java)
        }
    }

    set(redirectPage) {
        write(REDIRECT_PAGE_KEY, redirectPage)
    }

    var liveFilters: LiveFilters?
    get() {
        val rawData = readPref(LIVE_FILTERS_KEY)
        return if(rawData.isNullOrBlank()) {
            null
        } else {
            Gson().fromJson(rawData, LiveFilters::class.java)
        }
    }

    set(liveFilters) {
        write(LIVE_FILTERS_KEY, liveFilters)
    }

    /**
     * The whole object is read and written as one JSON value, so a change to one part means
     * writing the full object back.
     */
    fun getWorkoutsSavedData() : WorkoutsSavedData? {
        val rawData = readPref(WORKOUTS_SAVED_DATA_KEY)
        return if(rawData.isNullOrBlank()) {
            null
        } else {
            Gson().fromJson(rawData, WorkoutsSavedData::class.java)
        }
    }

    fun setWorkoutsSavedData(workoutsSavedData: WorkoutsSavedData?) {
        write(WORKOUTS_SAVED_DATA_KEY, workoutsSavedData)
    }

    /**
     * Same JSON round trip as the other object settings: null when nothing is stored, and a fresh
     * object on every call.
     */
    fun getOfflineTrackingRequests() : TrackingOfflineSavedRequests? {
        val rawData = readPref(TRACKING_OFFLINE_REQUESTS_SAVED_DATA_KEY)
        return if(rawData.isNullOrBlank()) {
            null
        } else {
            Gson().fromJson(rawData, TrackingOfflineSavedRequests::class.java)
        }
    }

    fun setOfflineTrackingRequests(offlineTrackingRequests: TrackingOfflineSavedRequests?) {
        write(TRACKING_OFFLINE_REQUESTS_SAVED_DATA_KEY, offlineTrackingRequests)
    }

    /**
     * Each read builds a new Dismisses from JSON, so changing the returned object does nothing
     * until it is assigned back.
     */
    var dismisses: Dismisses?
    get() {
        val rawData = readPref(DISMISSES_KEY)
        return if(rawData.isNullOrBlank()) {
            null
        } else {
            Gson().fromJson(rawData, Dismisses::class.java)
        }
    }

    set(dismisses) {
        write(DISMISSES_KEY, dismisses)
    }


    /****** Preference managed by writing on SharedPrefs*******/
    var appReview: Boolean
    get() {
        // Defaults to false when the key has never been written.
        return preferences.getBoolean(APP_REVIEW_KEY, false)
    }

    set(appReview) {
        val editor = preferences.edit()
        editor.putBoolean(APP_REVIEW_KEY, appReview)
        editor.apply()
    }

    var shouldShowPaywall: Boolean
    get() {
        return preferences.getBoolean(SHOULD_SHOW_PAYWALL_KEY, false)
    }

    set(shouldShowPaywall) {
        val editor = preferences.edit()
        editor.putBoolean(SHOULD_SHOW_PAYWALL_KEY, shouldShowPaywall)
        editor.apply()
    }

    var shouldShowWhatsNew: Boolean
    get() {
        // Defaults to true, so the value stays true until the setter stores false.
        return preferences.getBoolean(SHOULD_SHOW_WHATSNEW_KEY, true)
    }

    set(setShouldShowWhatsnewYearInReview) {
        val editor = preferences.edit()
        editor.putBoolean(SHOULD_SHOW_WHATSNEW_KEY, setShouldShowWhatsnewYearInReview)
        editor.apply()
    }

    var shouldShowOnboardingMeditation: Boolean
    get() {
        return preferences.getBoolean(SHOULD_SHOW_ONBOARDING_MEDITATION_KEY, true)
    }
    set(shouldShowOnboardingMeditation) {
        val editor = preferences.edit()
        editor.putBoolean(SHOULD_SHOW_ONBOARDING_MEDITATION_KEY, shouldShowOnboardingMeditation)
        editor.apply()
    }

    var shouldShowOnboardingRunning: Boolean
    get() {
        return preferences.getBoolean(SHOULD_SHOW_ONBOARDING_RUNNING_KEY, true)
    }
    set(shouldShowOnboardingRunning) {
        val editor = preferences.edit()
        editor.putBoolean(SHOULD_SHOW_ONBOARDING_RUNNING_KEY, shouldShowOnboardingRunning)
        editor.apply()
    }

    /**
     * A function pair rather than a property, with the same storage rules: false when unset.
     */
    fun getShouldCheckXmasContestNewTicket(): Boolean {
        return preferences.getBoolean(SHOULD_CHECK_XMAS_CONTEST_NEW_TICKET_KEY, false)
    }

    fun setShouldCheckXmasContestNewTicket(shouldCheckXmasContestNewTicket: Boolean) {
        val editor = preferences.edit()
        editor.putBoolean(SHOULD_CHECK_XMAS_CONTEST_NEW_TICKET_KEY, shouldCheckXmasContestNewTicket)
        editor.apply()
    }

    var lastWorkoutDateForXmasContest: String?
    get() {
        // Returned as stored, null when unset; no date format is checked here.
        return preferences.getString(LAST_WORKOUT_DATE_FOR_XMAS_CONTEST_KEY, null)
    }

    set(lastWorkoutDateForXmasContest) {
        val editor = preferences.edit()
        editor.putString(LAST_WORKOUT_DATE_FOR_XMAS_CONTEST_KEY, lastWorkoutDateForXmasContest)
        editor.apply()
    }

    var offlineMode: Boolean
    get() {
        return preferences.getBoolean(OFFLINE_MODE_KEY, false)
    }
    set(offlineMode) {
        val editor = preferences.edit()
        editor.putBoolean(OFFLINE_MODE_KEY, offlineMode)
        editor.apply()
    }

    var locale: String?
    get() {
        // Null when unset; assigning null removes the entry.
        return preferences.getString(LOCALE_KEY, null)
    }

    set(locale) {
        val editor = preferences.edit()
        editor.putString(LOCALE_KEY, locale)
        editor.apply()
    }

    var feedbackSent: Boolean
    get() {
        return preferences.getBoolean(FEEDBACK_SENT, false)
    }

    set(feedbackSent) {
        val editor = preferences.edit()
        editor.putBoolean(FEEDBACK_SENT, feedbackSent)
        editor.apply()
    }

    fun getCategoryMeditationIntroPlayed(): Set<String> {
        // Returns an empty set when nothing is stored. Android's returned set must not be changed
        // in place; copy it, change the copy, and pass it to the setter.
        return preferences.getStringSet(MEDITATION_CATEGORY_INTRO_PLAYED, setOf<String>()) as Set<String>
    }

    fun setCategoryMeditationIntroPlayed(categoryIntroPlayed: Set<String>) {
        val editor = preferences.edit()
        // Replaces the stored set as a whole, so callers add to a copy of the current set rather
        // than passing only the new items.
        editor.putStringSet(MEDITATION_CATEGORY_INTRO_PLAYED, categoryIntroPlayed)
        editor.apply()
    }

    var moodFirstTime: Boolean
    get() {
        // Defaults to true until the setter stores false.
        return preferences.getBoolean(MEDITATION_MOOD_FIRST_TIME, true)
    }
    set(moodFirstTime) {
        val editor = preferences.edit()
        editor.putBoolean(MEDITATION_MOOD_FIRST_TIME, moodFirstTime)
        editor.apply()
    }

    var lastInsertedMoodDate: String?
    get() {
        return preferences.getString(MEDITATION_LAST_INSERTED_MOOD, null)
    }

    set(lastInsertedMoodDate) {
        val editor = preferences.edit()
        editor.putString(MEDITATION_LAST_INSERTED_MOOD, lastInsertedMoodDate)
        editor.apply()
    }

    var shouldShowFollowWorkoutOrGuideTooltip: Boolean
    get() {
        return preferences.getBoolean(SHOULD_SHOW_FOLLOW_WORKOUT_OR_GUIDE_TOOLTIP, true)
    }
    set(showFollowWorkoutOrGuideTooltip) {
        val editor = preferences.edit()
        editor.putBoolean(SHOULD_SHOW_FOLLOW_WORKOUT_OR_GUIDE_TOOLTIP, showFollowWorkoutOrGuideTooltip)
        editor.apply()
    }

    var shouldShowRunningMapTooltip: Boolean
    get() {
        return preferences.getBoolean(SHOULD_SHOW_RUNNING_MAP_TOOLTIP, true)
    }
    set(showRunningMapTooltip) {
        val editor = preferences.edit()
        editor.putBoolean(SHOULD_SHOW_RUNNING_MAP_TOOLTIP, showRunningMapTooltip)
        editor.apply()
    }

    var shouldShowRunningSessionTypeTooltip: Boolean
    get() {
        return preferences.getBoolean(SHOULD_SHOW_RUNNING_SESSION_TYPE_TOOLTIP, true)
    }
    set(showRunningSessionTypeTooltip) {
        val editor = preferences.edit()
        editor.putBoolean(SHOULD_SHOW_RUNNING_SESSION_TYPE_TOOLTIP, showRunningSessionTypeTooltip)
        editor.apply()
    }

    var runningMainInfoSettings: String?
    get() {
        // Kept as an unparsed string; its format is up to callers.
        return preferences.getString(RUNNING_MAIN_INFO_SETTINGS, null)
    }

    set(runningMainInfoSettings) {
        val editor = preferences.edit()
        editor.putString(RUNNING_MAIN_INFO_SETTINGS, runningMainInfoSettings)
        editor.apply()
    }

    var shouldShowDownloadWorkoutTooltip: Boolean
    get() {
        // Like the other tooltip flags, defaults to true until explicitly cleared.
        return preferences.getBoolean(SHOULD_SHOW_DOWNLOAD_WORKOUT_TOOLTIP, true)
    }
    set(showDownloadWorkoutTooltip) {
        val editor = preferences.edit()
        editor.putBoolean(SHOULD_SHOW_DOWNLOAD_WORKOUT_TOOLTIP, showDownloadWorkoutTooltip)
        editor.apply()
    }

    fun getSendNotifyForMeditationStart() : Boolean {
        // Defaults to false when nothing has been stored.
        return preferences.getBoolean(MEDITATION_NOTIFIED, false)
    }

    fun setSendNotifyForMeditationStart(notified: Boolean) {
        val editor = preferences.edit()
        editor.putBoolean(MEDITATION_NOTIFIED, notified)
        editor.apply()
    }

    fun getShowFeedbackForWorkout() : WorkoutInfoForFeedback? {
        val rawData = readPref(WORKOUT_INFO)
        return if(rawData.isNullOrBlank()) {
            null
        } else {
            // Same JSON round trip as the property-based settings, with null for a missing or
            // blank entry.
            Gson().fromJson(rawData, WorkoutInfoForFeedback::class.java)
        }
    }

    fun setShowFeedbackForWorkout(data: WorkoutInfoForFeedback?) {
        // Passing null removes the stored entry; write returns Unit, so this return gives back
        // nothing.
        return write(WORKOUT_INFO, data)
    }

    var disneyChallengeSuggestions: String?
    get() {
        // A raw string with no JSON handling, unlike the object settings above.
        return preferences.getString(DISNEY_CHALLENGE_SUGGESTIONS, null)
    }

    set(suggestions) {
        val editor = preferences.edit()
        editor.putString(DISNEY_CHALLENGE_SUGGESTIONS, suggestions)
        editor.apply()
    }

    fun getWorkoutIdForSuggestedStretching() : String? {
        // Null when no workout id has been stored; passing null to the setter removes it.
        return preferences.getString(SUGGESTED_STRETCHING, null)
    }
    fun setWorkoutIdForSuggestedStretching(workoutId: String?) {
        val editor = preferences.edit()
        editor.putString(SUGGESTED_STRETCHING, workoutId)
        editor.apply()
    }


    /*******************************************************************************************
     *
     * PRIVATE METHODS
     *
     *******************************************************************************************/
    private fun write(key: String, o: Any?) {
        // Null is stored as a removal rather than as JSON text, so after write(key, null) readPref
        // returns null and the getter returns null.
        if (o == null) {
            writePref(key, null)

        } else {
            // Gson writes the fields of the object's runtime class, while the getters read with
            // the declared class, so the two must stay compatible.
            val json = Gson().toJson(o)
            writePref(key, json)
        }
    }

    private fun readPref(key: String): String? {
        // An entry of only whitespace, such as "  ", becomes null through ifBlank, so it reads as
        // absent rather than reaching Gson.
        return preferences.getString(key, null)?.let {
            it.ifBlank { null }
        }
    }

    private fun writePref(key: String, value: String?) {
        // Shared by every JSON setting; with a null value putString removes the key.
        val editor = preferences.edit()
        editor.putString(key, value)
        editor.apply()
    }

}
