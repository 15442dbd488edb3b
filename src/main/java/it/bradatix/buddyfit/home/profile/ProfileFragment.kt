/*
 * Runs the profile screen, showing the user's name and avatar, badges, a weight history, an
 * optional mood view and a calendar of activity. On view creation it starts independent loads from
 * the repository's user, level and mindfulness sources, each drawing its own view when it
 * succeeds. The calendar view reports date ranges to getCalendar, which remembers the range so
 * pull-to-refresh can request it again. Weight edits flow from ProfileWeightView through a picker
 * sheet whose callbacks call setWeight or deleteWeight, and each successful change refetches the
 * list into weightsPagination and redraws it. Bottom sheets open only when isInForeground returns
 * true, except the reminder list.
 */
package it.bradatix.buddyfit.home.profile

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.home.HomeFragment
import it.bradatix.buddyfit.home.profile.badges.BadgeBottomSheet
import it.bradatix.buddyfit.home.profile.badges.BadgesBottomSheet
import it.bradatix.buddyfit.home.profile.mood.MoodView
import it.bradatix.buddyfit.home.profile.mood.calendar.MoodCalendarBottomSheet
import it.bradatix.buddyfit.home.profile.trainingHistory.TrainingHistoryBottomSheet
import it.bradatix.buddyfit.home.profile.view.AvatarView
import it.bradatix.buddyfit.home.profile.view.UserBadgesView
import it.bradatix.buddyfit.home.profile.view.UserCalendarActivitiesView
import it.bradatix.buddyfit.home.profile.weight.ProfileWeightView
import it.bradatix.buddyfit.home.profile.weight.WeightPickerBottomSheet
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.models.CalendarData
import it.bradatix.buddyfit.models.CompletedWorkouts
import it.bradatix.buddyfit.models.HistoryClass
import it.bradatix.buddyfit.models.Pagination
import it.bradatix.buddyfit.models.TrackingEvent
import it.bradatix.buddyfit.models.badges.Badge
import it.bradatix.buddyfit.models.mindfulness.MindfulnessUserFeeling
import it.bradatix.buddyfit.models.mindfulness.responses.MindfulnessFeelingsHistoryResponse
import it.bradatix.buddyfit.models.requests.WeightDeleteRequest
import it.bradatix.buddyfit.models.requests.WeightRequest
import it.bradatix.buddyfit.models.responses.ApiBody
import it.bradatix.buddyfit.models.running.RideHistory
import it.bradatix.buddyfit.models.weight.WeightData
import it.bradatix.buddyfit.navigation.mood.MoodBottomSheet
import it.bradatix.buddyfit.navigation.reminder.ReminderListBottomSheet
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.utilities.DateUtil
import it.bradatix.buddyfit.utilities.extensions.increaseHitArea
import it.bradatix.buddyfit.utilities.extensions.log
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Date
import java.util.Locale

@AndroidEntryPoint(BaseFragment::class)
class ProfileFragment : Hilt_ProfileFragment(R.layout.fragment_profile) {

    /**
     * The last range passed to getCalendar. Both stay null until the calendar view reports a
     * range, and until then update does nothing.
     */
    private var startDate: String? = null
    private var endDate: String? = null

    /**
     * Replaced by a fresh sheet on every showHistory call.
     */
    private var trainingHistoryBottomSheet: TrainingHistoryBottomSheet? = null

    /**
     * Created on first use and then reused for every later open.
     */
    private var badgesBottomSheet: BadgesBottomSheet? = null
    /**
     * Rebuilt on every showWeightPicker call, so only the most recent picker is held here.
     */
    private var weightPickerBottomSheet: WeightPickerBottomSheet? = null
    /**
     * Created on first use and reused, like badgesBottomSheet.
     */
    private var moodCalendarBottomSheet: MoodCalendarBottomSheet? = null
    private var reminderListBottomSheet: ReminderListBottomSheet? = null

    /**
     * Holds the weight list that the weight view draws and that the picker reads the last weight
     * from. getWeights replaces the list wholesale, and setWeight appends to it before the server
     * confirms.
     */
    private var weightsPagination: Pagination<WeightData> = Pagination()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<MaterialButton?>(R.id.settings)?.increaseHitArea(10)
        requireView().findViewById<MaterialButton?>(R.id.settings)?.setSafeOnClickListener { goToSettings() }
        requireView().findViewById<MaterialButton?>(R.id.reminderButton)?.increaseHitArea(10)
        requireView().findViewById<MaterialButton?>(R.id.reminderButton)?.setSafeOnClickListener { showReminder() }
        // The range callback is registered before getCurrentMonth is called, so any range the view
        // reports from that call reaches getCalendar.
        view.findViewById<UserCalendarActivitiesView?>(R.id.calendarView)?.onDateRangeChange = { start, end ->
            log(start)
            log(end)
            getCalendar(start, end)
            setEvent(TrackingEvent.Companion.Profile.profile_calendar_activity)
        }
        view.findViewById<UserCalendarActivitiesView?>(R.id.calendarView)?.getCurrentMonth()
        // Logged once on creation, in addition to once per range change in the callback above.
        setEvent(TrackingEvent.Companion.Profile.profile_calendar_activity)
        view.findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayout)?.setOnRefreshListener { update() }
        showUser()
        getBadges()
        weightsPagination.inverse = true
        weightsPagination.itemPerPage = 5
        weightsPagination.pageNumber = 1
        getWeights()
        // The mood view is shown and loaded only when the user's showMindfulnessViews returns
        // true. A missing user or a false result hides it and skips the request.
        if (repository?.user?.user?.showMindfulnessViews() == true) {
            requireView().findViewById<MoodView?>(R.id.mood)?.visibility = View.VISIBLE
            getMood()
        } else {
            requireView().findViewById<MoodView?>(R.id.mood)?.visibility = View.GONE
        }
    }

    /**
     * Hides the parent's cannot-connect view only when the parent is a HomeFragment. Otherwise the
     * cast yields null and nothing happens.
     */
    override fun onResume() {
        super.onResume()
        (this.parentFragment as? HomeFragment?)?.hideCannotConnectView()
    }

    /**
     * Runs only when repository.user is present. Any result other than Success is ignored, so the
     * badges view keeps whatever it showed before.
     */
    private fun getBadges() {
        repository?.user?.let {
            viewLifecycleOwner.lifecycleScope.launch {
                when (val response = CoroutineResult.safeApiCall { it.getBadgesInProfile() }) {
                    is CoroutineResult.Success -> {
                        showBadgesView(response.data?.data, response.data?.ongoingBadges)
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * The first callback opens the full badge list and the second opens a single tapped badge.
     */
    private fun showBadgesView(badgesToShow: List<Badge>?, ongoingBadges: Int?) {
        requireView().findViewById<UserBadgesView?>(R.id.badges)
            ?.with(
                badgesToShow,
                ongoingBadges,
                { showBadgesBottomSheet() },
                { showBadgeBottomSheet(it) }
            )
    }

    private fun showBadgesBottomSheet() {
        if (badgesBottomSheet == null) {
            badgesBottomSheet = BadgesBottomSheet()
        }
        // The parent reference is set again on every open, even though the sheet instance itself
        // is reused.
        badgesBottomSheet?.homeFragment = parentFragment as? HomeFragment?
        if (isInForeground()) {
            badgesBottomSheet?.show(childFragmentManager, "BadgesBottomSheet")
            // The see-all event is logged only when the sheet is actually shown.
            setEvent(TrackingEvent.Companion.Profile.profileBadgesSeeAll)
        }
    }

    private fun showBadgeBottomSheet(badge: Badge) {
        val badgeBottomSheet = BadgeBottomSheet()
        badgeBottomSheet.badge = badge
        if (isInForeground()) {
            badgeBottomSheet.show(childFragmentManager, "BadgeBottomSheet")
        }
    }

    /**
     * Copies the server list into a new mutable list so setWeight can append to it. If the
     * response carries no data, the list becomes null and later local appends are skipped by the
     * safe call. A failed request leaves the old list in place.
     */
    private fun getWeights() {
        repository?.level?.let {
            viewLifecycleOwner.lifecycleScope.launch {
                when (val response = CoroutineResult.safeApiCall { it.getWeights() }) {
                    is CoroutineResult.Success -> {
                        weightsPagination.list = response.data?.data?.toMutableList()
                        showWeightProgress(weightsPagination.list)
                    }
                    else -> {}
                }
            }
        }
    }

    private fun getMood() {
        repository?.mindfulness?.let {
            viewLifecycleOwner.lifecycleScope.launch {
                when (val response = CoroutineResult.safeApiCall { it.getFeelingsHistory() }) {
                    is CoroutineResult.Success -> {
                        // Drawing is switched to the main dispatcher before the mood view is
                        // touched.
                        withContext(Dispatchers.Main) {
                            showMood(response.data)
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * The first callback opens the mood sheet for a tapped feeling. The second opens the mood
     * calendar.
     */
    fun showMood(response: MindfulnessFeelingsHistoryResponse?) {
        this.requireView().findViewById<MoodView?>(R.id.mood)
            ?.with(response, { showMoodBottomSheet(it) }, {showMoodCalendarBottomSheet()})
    }

    private fun showMoodCalendarBottomSheet() {
        if (moodCalendarBottomSheet == null) {
            moodCalendarBottomSheet = MoodCalendarBottomSheet()
        }
        if (isInForeground()) {
            moodCalendarBottomSheet?.show(childFragmentManager, "MoodCalendarBottomSheet")
        }
    }

    private fun showMoodBottomSheet(userFeeling: MindfulnessUserFeeling?) {
        val moodBottomSheet = MoodBottomSheet()
        // Saving in the sheet reloads the mood history, so the view reflects the new feeling.
        moodBottomSheet.setOnButtonClick {
            getMood()
        }
        // The sheet is pre-filled only when an existing feeling was tapped.
        if (userFeeling != null) {
            moodBottomSheet.setUserFeelings(userFeeling)
        }
        if (isInForeground()) {
            moodBottomSheet.show(childFragmentManager, "MoodBottomSheet")
        }
    }

    /**
     * A null weightData means a new entry for today. The entry is appended locally, redrawn and
     * confirmed in a dialog before the request runs, and a successful save refetches the server
     * list. On failure the local entry stays on screen. A non-null weightData edits that entry,
     * keeping its original date and sending its _id, and the dialog appears only after success.
     */
    private fun setWeight(weightData: WeightData?, data: Double) {
        val weightRequest = WeightRequest()
        if (weightData == null) {
            weightRequest.weightDate = DateUtil.dateUTCToDateString(Date())
            weightRequest.weight = data

            val dataWeightData = WeightData()
            dataWeightData.attributes = WeightData.WeightAttr()
            dataWeightData.attributes?.weightDate = DateUtil.dateUTCToDateString(Date())
            dataWeightData.attributes?.weight = data
            weightsPagination.list?.add(dataWeightData)
            showWeightProgress(weightsPagination.list)
            showWeightUpdated()
            repository?.level?.let {
                viewLifecycleOwner.lifecycleScope.launch {
                    when (CoroutineResult.safeApiCall {
                        it.setWeight(weightRequest)
                    }) {
                        is CoroutineResult.Success -> {
                            getWeights()
                        }
                        else -> {}
                    }
                }
            }
        } else {
            weightRequest.weightDate = weightData.attributes?.weightDate
            weightRequest.weight = data
            repository?.level?.let {
                viewLifecycleOwner.lifecycleScope.launch {
                    when (CoroutineResult.safeApiCall {
                        it.editWeight(weightData._id, weightRequest)
                    }) {
                        is CoroutineResult.Success -> {
                            showWeightUpdated()
                            getWeights()
                        }
                        else -> {}
                    }
                }
            }
        }
        // Logged right away for both paths, whatever the request's outcome.
        setEvent(TrackingEvent.Companion.Retention.update_weight)
    }

    /**
     * Deletes by _id. The dialog and the refetch happen only on success, and failures are silent.
     */
    private fun deleteWeight(weightData: WeightData) {
        repository?.level?.let {
            viewLifecycleOwner.lifecycleScope.launch {
                when (CoroutineResult.safeApiCall { it.deleteWeight(WeightDeleteRequest(weightData._id)) }) {
                    is CoroutineResult.Success -> {
                        showWeightDeleted()
                        getWeights()
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Stores the range first so update can repeat it. Two independent subscriptions follow. The
     * calendar data drives updateCalendar or showFailed, and the completed workouts feed
     * setHistory with errors ignored. Only the calendar path stops the refresh indicator, and the
     * two results may arrive in either order.
     */
    private fun getCalendar(startDate: String, endDate: String) {
        this.startDate = startDate
        this.endDate = endDate
        repository?.level?.getCalendar(startDate, endDate)?.let { observable ->
            compositeDisposable?.add(
                observable.subscribe(
                    { body: ApiBody<CalendarData>? ->
                        (body?.data as? CalendarData?)?.let {
                            updateCalendar(it)
                        } ?: run {
                            showFailed()
                        }
                    }
                ) {
                    showFailed()
                }
            )
        }
        repository?.level?.completedWorkouts(startDate, endDate)?.let { call ->
            compositeDisposable?.add(
                call.subscribe(
                    { c -> setHistory(c) }
                ) { }
            )
        }
    }

    private fun showUser() {
        val user = repository?.user?.user

        // The name is capitalized with the Italian locale, and an empty string is shown when the
        // user or the name is missing.
        requireView().findViewById<TextView?>(R.id.user_name)?.text =
            user?.attributes?.fullName?.capitalize(Locale.ITALY).orEmpty()
        // The avatar view receives the user even when it is null.
        requireView().findViewById<AvatarView?>(R.id.levelAvatarView)?.with(user)
    }

    /**
     * Both callbacks are reassigned on every redraw, so the picker callback uses the list from the
     * latest getWeights call.
     */
    private fun showWeightProgress(all: MutableList<WeightData>?) {
        requireView().findViewById<ProfileWeightView?>(R.id.weight)?.onClickMarkerProgress = {
            showWeightPicker(it)
        }
        // The picker edits the last entry only if its date is today. For example, if the last
        // entry is dated yesterday, last stays null and the picker opens for a new entry.
        requireView().findViewById<ProfileWeightView?>(R.id.weight)?.onClickPicker = {
            var last: WeightData? = null
            if (!all.isNullOrEmpty()) {
                all.last().attributes?.weightDateDate?.let {
                    if (DateUtil.isToday(all.last().attributes?.weightDateDate!!)) {
                        last = all.last()
                    }
                }
            }
            showWeightPicker(last)
        }
        requireView().findViewById<ProfileWeightView?>(R.id.weight)?.showWeightProgress(all)
    }

    /**
     * Every call builds a new picker wired to setWeight and deleteWeight.
     */
    private fun showWeightPicker(weightData: WeightData?) {
        this.weightPickerBottomSheet = WeightPickerBottomSheet().apply {
            onSetWeight = { data, d -> setWeight(data, d) }
        }
        weightPickerBottomSheet?.onDeleteWeight = { deleteWeight(it) }
        // For a new entry, the picker starts from the last recorded weight. If the list holds 68.5
        // last, the picker starts at 68.5. If the list is empty, or the last entry has no weight,
        // it starts at 75.0. When editing an existing entry, userLastWeight is not set here.
        if (weightData == null) {
            if (weightPickerBottomSheet != null) {
                if (!weightsPagination.list.isNullOrEmpty()) {
                    weightPickerBottomSheet?.userLastWeight = (
                        weightsPagination.list!!.last().attributes?.weight ?: 75.0
                    )
                } else {
                    weightPickerBottomSheet?.userLastWeight = 75.0
                }
            }
        }
        weightPickerBottomSheet?.weightData = weightData

        if (isInForeground()) {
            weightPickerBottomSheet?.show(childFragmentManager, "WeightPickerBottomSheet")
        }
    }

    /**
     * Stops the pull-to-refresh indicator, wires the history tap and then lays out the calendar
     * with the new data.
     */
    private fun updateCalendar(calendar: CalendarData) {
        requireView().findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayout)?.isRefreshing =
            false
        requireView().findViewById<UserCalendarActivitiesView?>(R.id.calendarView)
            ?.onClickHistory = {
                showHistory()
            }
        requireView().findViewById<UserCalendarActivitiesView?>(R.id.calendarView)
            ?.layoutWith(calendar)
    }

    /**
     * Fed by the completed-workouts subscription in getCalendar, independently of updateCalendar.
     */
    private fun setHistory(completedWorkouts: CompletedWorkouts) {
        requireView().findViewById<UserCalendarActivitiesView?>(R.id.calendarView)
            ?.setHistory(completedWorkouts)
    }

    private fun showWeightUpdated() {
        requireView().findViewById<ProfileWeightView?>(R.id.weight)
            ?.showDialog(getString(R.string.item_profile_weight_edit_message))
    }

    private fun showWeightDeleted() {
        requireView().findViewById<ProfileWeightView?>(R.id.weight)
            ?.showDialog(getString(R.string.item_profile_weight_delete_message))
    }

    /**
     * Only stops the refresh indicator. No error message is shown.
     */
    private fun showFailed() {
        requireView().findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayout)?.isRefreshing =
            false
    }

    /**
     * Builds a new sheet each time. Rating a class opens the feedback screen, and tapping a ride
     * card opens sharing.
     */
    private fun showHistory() {
        trainingHistoryBottomSheet = TrainingHistoryBottomSheet()
        trainingHistoryBottomSheet?.setOnClickRate { historyClass, replay ->
            goToFeedback(historyClass, replay)
        }
        trainingHistoryBottomSheet?.setOnClickRideCard { goToShareRide(it) }
        if (isInForeground()) {
            trainingHistoryBottomSheet?.show(
                childFragmentManager,
                "WorkoutHistoryBottomSheet"
            )
        }
        // Logged even when the sheet was not shown because the fragment is not in the foreground.
        setEvent(TrackingEvent.Companion.Profile.profile_classes_completed)
    }

    /**
     * Unlike the other sheets, this one is shown without an isInForeground check and is given this
     * fragment.
     */
    fun showReminder() {
        reminderListBottomSheet =
            ReminderListBottomSheet(this)
        reminderListBottomSheet?.show(
            childFragmentManager,
            "ReminderListBottomSheet"
        )
    }

    private fun goToFeedback(historyClass: HistoryClass?, isReplay: Boolean) {
        val args = Bundle()
        args.putString("id", historyClass?._id)
        // The whole class is passed as JSON alongside its id. A null historyClass puts a null id
        // and the JSON string "null" into the arguments.
        args.putString("history_class", Gson().toJson(historyClass))
        args.putBoolean("is_replay", isReplay)
        navController?.navigate(
            R.id.action_to_classFeedbackFragment,
            args
        )
    }

    private fun goToShareRide(rideHistory: RideHistory?) {
        // A null ride does nothing, and no navigation happens.
        if (rideHistory == null) return
        val args = bundleOf("SHARE_OBJECT" to rideHistory.shareObject)
        navController?.navigate(
            R.id.action_to_shareRunningFragment,
            args
        )
    }

    /**
     * Pull-to-refresh only repeats the last calendar request. Badges, weights and mood are not
     * reloaded.
     */
    private fun update() {
        if (startDate == null || endDate == null) {
            return
        }
        getCalendar(startDate!!, endDate!!)
    }
}
