/*
 * Builds the "For You" home tab from a list of home items that an activity-scoped view model
 * publishes. onViewCreated wires the search and customize buttons, then observes two LiveData
 * streams: the item list, which rebuilds every section, and the live user count, which drives a
 * main-thread text task. Each list emission first hides every section with hideViews, then
 * refreshData shows and binds only the sections whose items are present, and a null list shows the
 * parent's retry view. The chosen calendar day is kept in selectedDay and sent with every
 * getPlanner call, so any callback that reloads the planner re-renders the whole screen for that
 * day. Bottom sheets are built on demand and shown only while the fragment is in the foreground.
 */
package it.bradatix.buddyfit.home.forYou

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope

import com.google.android.material.button.MaterialButton

import dagger.hilt.android.AndroidEntryPoint

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.home.HomeFragment
import it.bradatix.buddyfit.home.HomeItem
import it.bradatix.buddyfit.home.commons.whatsnew.WhatsnewBottomSheet
import it.bradatix.buddyfit.home.forYou.customizations.CustomizeExploreBottomSheet
import it.bradatix.buddyfit.home.forYou.feedback.FeedbackBottomSheet
import it.bradatix.buddyfit.home.forYou.goals.SetWeekGoalsBottomSheet
import it.bradatix.buddyfit.home.forYou.goals.WeekGoalsOptionsBottomSheet
import it.bradatix.buddyfit.home.forYou.onboarding.ForYouOnboardingBottomSheet
import it.bradatix.buddyfit.home.forYou.suggest.SuggestWorkoutBottomSheet
import it.bradatix.buddyfit.home.forYou.view.DailyGoalsView
import it.bradatix.buddyfit.home.forYou.view.EnrolledProgramsView
import it.bradatix.buddyfit.home.forYou.view.FeedbackView
import it.bradatix.buddyfit.home.forYou.view.FirstStepsView
import it.bradatix.buddyfit.home.forYou.view.ForYouCalendarWeekView
import it.bradatix.buddyfit.home.forYou.view.MoodView
import it.bradatix.buddyfit.home.forYou.view.NewProgramView
import it.bradatix.buddyfit.home.forYou.view.NextLivesView
import it.bradatix.buddyfit.home.forYou.view.RelaxDayView
import it.bradatix.buddyfit.home.forYou.view.SuggestedClassesView
import it.bradatix.buddyfit.home.forYou.view.SurveysView
import it.bradatix.buddyfit.home.forYou.view.WeekGoalsView
import it.bradatix.buddyfit.home.forYou.view.XmasContestView
import it.bradatix.buddyfit.home.forYou.view.YearInReviewView
import it.bradatix.buddyfit.home.forYou.view.disneyChallenge.DisneyChallengeView
import it.bradatix.buddyfit.home.forYou.view.downloadedClasses.DeleteDownloadBottomSheet
import it.bradatix.buddyfit.home.forYou.view.downloadedClasses.DownloadedClassesView
import it.bradatix.buddyfit.home.forYou.view.xmasBadge.XmasBadgeView
import it.bradatix.buddyfit.home.newExplore.search.SearchBottomSheet
import it.bradatix.buddyfit.models.TrackingEvent
import it.bradatix.buddyfit.models.newExplore.ExploreContent
import it.bradatix.buddyfit.models.newExplore.ForYouContent
import it.bradatix.buddyfit.models.newExplore.requests.ForYouSurveyAnswerRequest
import it.bradatix.buddyfit.models.xmasContest.XmasContestNewTicket
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.navigation.mindfulness.mood.MoodInsertedBottomSheet
import it.bradatix.buddyfit.navigation.mood.MoodBottomSheet
import it.bradatix.buddyfit.navigation.streaming.tracking.TrackingUtil
import it.bradatix.buddyfit.navigation.streaming.tracking.TrackingUtil.WorkoutSelectedFrom
import it.bradatix.buddyfit.navigation.suggestions.SuggestionsFragment
import it.bradatix.buddyfit.navigation.workouts.workout.download.WorkoutDownloadUtil
import it.bradatix.buddyfit.navigation.xmas.XmasContestLatestTicketsBottomSheet
import it.bradatix.buddyfit.utilities.DateUtil
import it.bradatix.buddyfit.utilities.extensions.getLocaleLang
import it.bradatix.buddyfit.utilities.extensions.getToPx
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

import java.util.Date

import kotlinx.coroutines.launch

/**
 * With Hilt's annotation argument, the generated Hilt_ForYouFragment base extends BaseFragment,
 * which supplies repository, navController, setEvent, isInForeground and the goTo and show helpers
 * used throughout this class.
 */
@AndroidEntryPoint(BaseFragment::class)
class ForYouFragment : Hilt_ForYouFragment(R.layout.fragment_for_you) {
    /**
     * Replaced with a new instance on every showCustomizeExplore call, so the field only points at
     * the most recently built sheet.
     */
    private var customizeExploreBottomSheet: CustomizeExploreBottomSheet? = null
    /**
     * Built lazily on the first search tap and reused afterwards, so the same sheet instance is
     * shown each time.
     */
    private var searchBottomSheet: SearchBottomSheet? = null
    /**
     * Built once; its action reads viewModel.yearInReview when the user taps, not when the sheet
     * is built.
     */
    private var whatsnewBottomSheet: WhatsnewBottomSheet? = null

    /**
     * Scoped to the activity, so the view model and its loaded data outlive this fragment's view
     * and are shared with other fragments of the same activity.
     */
    val viewModel: ForYouViewModel by activityViewModels()
    /**
     * Day whose planner is loaded; starts as the current moment and changes only through the
     * calendar week callback, and every getPlanner call sends it.
     */
    private var selectedDay: Date = Date()
    /**
     * Shared main-thread handler; currentUserFluctuation clears every pending message on it before
     * posting, so only the newest fluctuation task is queued.
     */
    val mainHandler: Handler = Handler(Looper.getMainLooper())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<MaterialButton>(R.id.goToSearch).setSafeOnClickListener {
            showSearchBottomSheet()
        }

        requireView().findViewById<MaterialButton>(R.id.customizationButton).setSafeOnClickListener {
            showCustomizeExplore()
        }

        // The greeting is formatted with the user's full name, read through a chain of nullable
        // properties.
        requireView().findViewById<TextView>(R.id.greetings).text = getString(
            R.string.for_you_greetings,
            repository?.user?.user?.attributes?.fullName
        )

        // Sections start hidden so none shows with its layout defaults before the first list
        // arrives.
        hideViews()

        // Every emission ends a load: the spinner is cleared, all sections are hidden, and only
        // the sections named in the list are shown again. A null list is treated as a failed load,
        // and the parent HomeFragment shows its cannot-connect view with a retry action; the elvis
        // branch runs only on null, because refreshData returns Unit.
        viewModel.forYouItems.observe(viewLifecycleOwner) { homeItems ->
            setShowProgressSpinner(false)
            hideViews()
            homeItems?.let {
                refreshData(homeItems = it)
            } ?: (parentFragment as? HomeFragment)?.showCannotConnectView(CannotConnectRetryAction(this))
            // Shown only when the preference asks for it and year-in-review data has loaded;
            // showWhatsnew clears the preference only after it has actually shown the sheet.
            if (repository?.preferences?.shouldShowWhatsNew == true && viewModel.yearInReview != null) showWhatsnew()
        }

        // A null count makes the label INVISIBLE rather than GONE, so its space in the layout is
        // kept; a real count restarts the fluctuation task before the label is shown.
        viewModel.currentUserCount.observe(viewLifecycleOwner) {
            if (it == null) {
                requireView().findViewById<TextView>(R.id.todayPersons).visibility = View.INVISIBLE
            } else {
                currentUserFluctuation(it)
                requireView().findViewById<TextView>(R.id.todayPersons).visibility = View.VISIBLE
            }
        }
        // Starts the first load; its result arrives through the forYouItems observer above.
        getPlanner()
    }

    /**
     * Clearing with a null token removes every callback and message on mainHandler, so a new count
     * replaces the running task instead of running beside it.
     */
    private fun currentUserFluctuation(currentUserCount: Int) {
        mainHandler.removeCallbacksAndMessages(null)
        val updateTextTask = UserFluctuationTask(currentUserCount, this)
        mainHandler.post(updateTextTask)
    }

    /**
     * The live count is requested again each time the fragment resumes; the value comes back
     * through the currentUserCount observer.
     */
    override fun onResume() {
        super.onResume()
        viewModel.getCurrentUserCount()
    }

    /**
     * Opens the what's-new sheet, whose action opens the year-in-review sheet when a
     * year-in-review URL is present.
     */
    private fun showWhatsnew() {
        if (whatsnewBottomSheet == null) {
            whatsnewBottomSheet = WhatsnewBottomSheet().apply {
                action = {
                    val yearInReviewUrl = viewModel.yearInReview?.yearInReview
                    yearInReviewUrl?.let { showYearInReviewBottomSheet(yearInReviewUrl) }
                }
            }
        }

        // If the fragment is not in the foreground, the preference stays true, so the next list
        // emission tries again.
        if (isInForeground()) {
            whatsnewBottomSheet?.show(childFragmentManager, "WhatsnewBottomSheet")
            repository?.preferences?.shouldShowWhatsNew = false
        }
    }

    /**
     * Shows the spinner and asks the view model for the selected day; the forYouItems observer
     * hides the spinner when the result arrives.
     */
    fun getPlanner() {
        setShowProgressSpinner(true)
        viewModel.getPlanner(selectedDay)
    }

    /**
     * Also hides the parent's cannot-connect view, so a successful reload clears an earlier error.
     * Each section listed here must also be handled in refreshData, or it stays hidden; a section
     * missing from this list keeps its visibility from the previous emission.
     */
    private fun hideViews() {
        (parentFragment as? HomeFragment)?.hideCannotConnectView()
        requireView().findViewById<ForYouCalendarWeekView>(R.id.calendarWeek).visibility = View.GONE
        requireView().findViewById<FirstStepsView>(R.id.firstSteps).visibility = View.GONE
        requireView().findViewById<WeekGoalsView>(R.id.weekGoals).visibility = View.GONE
        requireView().findViewById<XmasBadgeView>(R.id.xmasBadgeView).visibility = View.GONE
        requireView().findViewById<XmasContestView>(R.id.xmasContestView).visibility = View.GONE
        requireView().findViewById<LinearLayoutCompat>(R.id.todayContents).visibility = View.GONE
        requireView().findViewById<YearInReviewView>(R.id.yearInReviewView).visibility = View.GONE
        requireView().findViewById<EnrolledProgramsView>(R.id.enrolledPrograms).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.newsAndSuggestionsTitle).visibility = View.GONE
        requireView().findViewById<LinearLayoutCompat>(R.id.extraContents).visibility = View.GONE
        requireView().findViewById<NewProgramView>(R.id.newProgramView).visibility = View.GONE
        requireView().findViewById<MoodView>(R.id.moodView).visibility = View.GONE
        requireView().findViewById<SurveysView>(R.id.surveysView).visibility = View.GONE
        requireView().findViewById<NextLivesView>(R.id.nextLives).visibility = View.GONE
        requireView().findViewById<SuggestedClassesView>(R.id.suggestedClassesView).visibility = View.GONE
        requireView().findViewById<DownloadedClassesView>(R.id.downloadedClasses).visibility = View.GONE
        requireView().findViewById<FeedbackView>(R.id.feedback).visibility = View.GONE
    }

    /**
     * Visits the items in list order and binds each section; the on-screen order comes from the
     * layout, not from the list. Item types without a branch are skipped.
     */
    private fun refreshData(homeItems: List<HomeItem>) {
        // The title appears only with two or more items; with a single item, such as downloads
        // alone, it stays hidden.
        if (homeItems.size > 1) {
            requireView().findViewById<TextView>(R.id.newsAndSuggestionsTitle).visibility = View.VISIBLE
        }

        homeItems.forEach { homeItem ->
            when (homeItem) {
                is HomeItem.ForYouItem.CalendarWeek -> {
                    requireView().findViewById<ForYouCalendarWeekView>(R.id.calendarWeek).visibility = View.VISIBLE
                    // Tapping a day stores it and reloads the planner, and the new emission then
                    // rebuilds every section for that day.
                    requireView().findViewById<ForYouCalendarWeekView>(R.id.calendarWeek).with(
                        viewModel.plannerWeekStatus,
                        selectedDay
                    ) { date ->
                        selectedDay = date
                        getPlanner()
                        setEvent(TrackingEvent.Companion.ForYou.forYouSelectDay)
                    }
                }

                is HomeItem.ForYouItem.FirstSteps -> {
                    // Even when the item is present, the card stays hidden if the view model has
                    // no first-steps data.
                    viewModel.firstSteps?.let {
                        requireView().findViewById<FirstStepsView>(R.id.firstSteps).visibility = View.VISIBLE
                        requireView().findViewById<FirstStepsView>(R.id.firstSteps).with(it) { stepId ->
                            when (stepId) {
                                "did_first_class" -> {
                                    navController?.navigate(
                                        R.id.action_to_suggestionsFragment,
                                        Bundle().apply {
                                            putString(
                                                "suggestionsType",
                                                SuggestionsFragment.SuggestionsType.Workout.toString()
                                            )
                                        }
                                    )
                                    setEvent(TrackingEvent.Companion.ForYou.forYouSection("cardFirstStepsProgram"))
                                }

                                "try_mindfulness" -> {
                                    goToMindfulnessGuide(null)
                                    setEvent(TrackingEvent.Companion.ForYou.forYouSection("cardFirstStepsMindfulness"))
                                }

                                "choose_program" -> {
                                    navController?.navigate(
                                        R.id.action_to_suggestionsFragment,
                                        Bundle().apply {
                                            putString(
                                                "suggestionsType",
                                                SuggestionsFragment.SuggestionsType.Program.toString()
                                            )
                                        }
                                    )
                                    setEvent(TrackingEvent.Companion.ForYou.forYouSection("cardFirstStepsClass"))
                                }

                                "set_weekly_goal" -> {
                                    showSetGoals()
                                    setEvent(TrackingEvent.Companion.ForYou.forYouSection("cardFirstStepsSetWeeklyGoal"))
                                }

                                "did_onboarding" -> {
                                    showWorkoutOnboarding()
                                    setEvent(TrackingEvent.Companion.ForYou.forYouSection("cardFirstStepsOnboarding"))
                                }
                            }
                        }
                    }
                }

                is HomeItem.ForYouItem.WeekGoal -> {
                    requireView().findViewById<WeekGoalsView>(R.id.weekGoals).visibility = View.VISIBLE
                    // The first callback opens the set-goals sheet. The second opens the options
                    // sheet and passes the value the view hands back to ShareGoalAction.
                    requireView().findViewById<WeekGoalsView>(R.id.weekGoals).with(
                        viewModel.plannerWeekStatus,
                        viewModel.planningDone,
                        {
                            showSetWeekGoalsBottomSheet()
                            setEvent(TrackingEvent.Companion.ForYou.forYouSection("cardSetSchedule"))
                        },
                        {
                            // A fresh options sheet is built on every tap, and its share and edit
                            // actions are set before it is shown.
                            WeekGoalsOptionsBottomSheet().apply {
                                setShareAction(ShareGoalAction(it, this@ForYouFragment))
                                setEditPlanningAction(EditPlanningAction(this@ForYouFragment))
                                if (this@ForYouFragment.isInForeground()) {
                                    show(this@ForYouFragment.childFragmentManager, "WeekGoalsOptionsBottomSheet")
                                }
                            }
                        }
                    )
                }

                is HomeItem.ForYouItem.XmasBadgeView -> {
                    requireView().findViewById<XmasBadgeView>(R.id.xmasBadgeView).visibility = View.VISIBLE
                    // The coroutine runs in the fragment's lifecycleScope, not the view's. The
                    // tracking event is chosen from the joined flag read at tap time.
                    requireView().findViewById<XmasBadgeView>(R.id.xmasBadgeView).with(viewModel.xmasBadge) {
                        repository?.let { repository ->
                            lifecycleScope.launch { xmasBadgeCoroutine(this@ForYouFragment, repository) }
                        }

                        if (viewModel.xmasBadge?.joined == true) setEvent(TrackingEvent.Companion.Badge.badgePlannerCardShareButton)
                        else setEvent(TrackingEvent.Companion.Badge.badgePlannerCardDetailsButton)
                    }
                }

                is HomeItem.ForYouItem.XMasContestView -> {
                    requireView().findViewById<XmasContestView>(R.id.xmasContestView).visibility = View.VISIBLE

                    // The contest id and joined flag are read once while binding, so
                    // XmasContestAction keeps these values until the next emission rebinds the
                    // card. The joined or not-joined event is sent on every render, not on a tap.
                    val contestId = viewModel.xmasContest?.contestId
                    val isJoined = viewModel.xmasContest?.joined

                    if (isJoined == true) {
                        setEvent(TrackingEvent.Companion.XmasContest.xmasContestCardJoined)
                    } else {
                        setEvent(TrackingEvent.Companion.XmasContest.xmasContestCardNotJoined)
                    }

                    requireView().findViewById<XmasContestView>(R.id.xmasContestView).with(
                        viewModel.xmasContest,
                        context?.getLocaleLang(),
                        XmasContestAction(isJoined, this, contestId)
                    )

                    // New tickets are checked only when the preference asks for it and the user
                    // has joined; the coroutine may then call showLatestTickets.
                    if (repository?.preferences?.getShouldCheckXmasContestNewTicket() == true && isJoined == true) {
                        checkAndShowNewTickets(contestId)
                    }
                }

                is HomeItem.ForYouItem.TodayContents -> {
                    // This container is refilled with new child views on each emission, so it is
                    // emptied first; without this, cards would pile up on every reload.
                    requireView().findViewById<LinearLayoutCompat>(R.id.todayContents).removeAllViews()
                    requireView().findViewById<LinearLayoutCompat>(R.id.todayContents).visibility = View.VISIBLE
                    // The value of the challenge's after field places its card: "activityProgress"
                    // puts it before the daily goals and "activities" after them. Any other value
                    // leaves it out.
                    if (viewModel.disneyChallenge != null && viewModel.disneyChallenge?.after == "activityProgress") {
                        addDisneyChallengeView()
                    }
                    // A non-empty goal list becomes a single DailyGoalsView appended to the
                    // container.
                    if (!viewModel.dailyGoals.isNullOrEmpty()) {
                        addContents(
                            viewModel.dailyGoals,
                            requireView().findViewById(R.id.todayContents)
                        )
                    }
                    if (viewModel.disneyChallenge != null && viewModel.disneyChallenge?.after == "activities") {
                        addDisneyChallengeView()
                    }
                    // With null or empty daily goals a rest-day card is added instead, and tapping
                    // it opens the workout suggestion sheet.
                    if (viewModel.dailyGoals.isNullOrEmpty()) {
                        RelaxDayView(requireView().findViewById<LinearLayoutCompat>(R.id.todayContents).context).apply {
                            requireView().findViewById<LinearLayoutCompat>(R.id.todayContents).addView(this)
                            // The number 16 is converted with getToPx before it is used as the
                            // bottom margin.
                            val maxSize = 16.getToPx()
                            (layoutParams as? LinearLayout.LayoutParams)?.bottomMargin = maxSize
                            with {
                                showSuggestWorkoutBottomSheet()
                                setEvent(TrackingEvent.Companion.ForYou.forYouSection("cardRestDay"))
                            }
                        }
                    }
                }

                is HomeItem.ForYouItem.YearInReview -> {
                    requireView().findViewById<YearInReviewView>(R.id.yearInReviewView).visibility = View.VISIBLE
                    requireView().findViewById<YearInReviewView>(R.id.yearInReviewView).with(
                        viewModel.yearInReview?.backgroundUrl?.hero
                    ) {
                        viewModel.yearInReview?.yearInReview?.let { yearInReviewUrl ->
                            showYearInReviewBottomSheet(yearInReviewUrl)
                        }
                    }
                }

                is HomeItem.ForYouItem.EnrolledPrograms -> {
                    requireView().findViewById<EnrolledProgramsView>(R.id.enrolledPrograms).visibility = View.VISIBLE
                    // A null program list is passed as empty. A tap with a null program id is
                    // tracked as "cardNoPrograms", and any other tap as "cardYourPrograms".
                    requireView().findViewById<EnrolledProgramsView>(R.id.enrolledPrograms).with(
                        viewModel.enrolledPrograms ?: listOf()
                    ) { programId, isEnrolled ->
                        goToProgram(programId, isEnrolled)
                        setEvent(TrackingEvent.Companion.ForYou.forYouSection(if (programId != null) "cardYourPrograms" else "cardNoPrograms"))
                    }
                }

                is HomeItem.ForYouItem.ExtraContents -> {
                    // Emptied each time like todayContents. The container is shown only when extra
                    // goals exist; otherwise it stays GONE from hideViews.
                    requireView().findViewById<LinearLayoutCompat>(R.id.extraContents).removeAllViews()
                    if (!viewModel.extraGoals.isNullOrEmpty()) {
                        requireView().findViewById<LinearLayoutCompat>(R.id.extraContents).visibility = View.VISIBLE
                        addContents(
                            viewModel.extraGoals,
                            requireView().findViewById(R.id.extraContents)
                        )
                    }
                }

                is HomeItem.ForYouItem.NextLives -> {
                    requireView().findViewById<NextLivesView>(R.id.nextLives).visibility = View.VISIBLE
                    requireView().findViewById<NextLivesView>(R.id.nextLives).with(
                        viewModel.nextLives
                    ) { workoutId, isReplay ->
                        goToWorkout(workoutId, isReplay, WorkoutSelectedFrom.TodayNextLives)
                    }
                }

                is HomeItem.ForYouItem.NewProgram -> {
                    requireView().findViewById<NewProgramView>(R.id.newProgramView).visibility = View.VISIBLE
                    requireView().findViewById<NewProgramView>(R.id.newProgramView).with(
                        viewModel.latestProgram
                    ) { programId, isEnrolled ->
                        goToProgram(programId, isEnrolled)
                    }
                }

                is HomeItem.ForYouItem.MoodView -> {
                    // Shown only when the user object says mindfulness views are enabled;
                    // otherwise the item is ignored and the card stays hidden.
                    if (repository?.user?.user?.showMindfulnessViews() == true) {
                        requireView().findViewById<MoodView>(R.id.moodView).visibility = View.VISIBLE
                        requireView().findViewById<MoodView>(R.id.moodView).with(viewModel.mood) {
                            showMoodBottomSheet()
                        }
                    }
                }

                is HomeItem.ForYouItem.Surveys -> {
                    requireView().findViewById<SurveysView>(R.id.surveysView).visibility = View.VISIBLE
                    // A null answerId means the user wants to change an answer: the current answer
                    // id is moved into updateAnswerId, the answer is cleared and the planner
                    // reloads. A non-null answerId sends the answer together with any id saved
                    // this way. For example, with answer 7 chosen, a change request stores 7 and
                    // clears the answer, and picking answer 9 then sends 9 with updateAnswerId 7.
                    requireView().findViewById<SurveysView>(R.id.surveysView).with(
                        viewModel.surveys,
                        repository?.user?.user?.attributes?.fullName
                    ) { surveyId, answerId ->
                        if (answerId == null) {
                            viewModel.surveys?.find { it?.surveyId == surveyId }?.let {
                                it.updateAnswerId = it.answer?.id
                                it.answer = null
                            }
                            getPlanner()
                        } else {
                            val updateAnswerId = viewModel.surveys?.find { it?.surveyId == surveyId }?.updateAnswerId
                            val body = ForYouSurveyAnswerRequest(surveyId, answerId)
                            // Launched in the view's lifecycle scope, so the coroutine is
                            // cancelled if the view is destroyed first.
                            viewLifecycleOwner.lifecycleScope.launch {
                                surveyAnswerCoroutine(this@ForYouFragment, updateAnswerId, body, surveyId)
                            }
                        }
                    }
                }

                is HomeItem.ForYouItem.SuggestedClasses -> {
                    requireView().findViewById<SuggestedClassesView>(R.id.suggestedClassesView).visibility = View.VISIBLE
                    // A null class list is passed as empty, and taps open the workout tracked as
                    // chosen from the perfect-for-you card.
                    requireView().findViewById<SuggestedClassesView>(R.id.suggestedClassesView).with(
                        viewModel.suggestedClasses ?: listOf()
                    ) { workoutId, isReplay ->
                        goToWorkout(workoutId, isReplay, WorkoutSelectedFrom.TodayPerfectForYou)
                        setEvent(TrackingEvent.Companion.ForYou.forYouSection("cardPerfectForYou"))
                    }
                }

                is HomeItem.ForYouItem.DownloadedClasses -> {
                    requireView().findViewById<DownloadedClassesView>(R.id.downloadedClasses).visibility = View.VISIBLE
                    // The top margin depends on the item count: a single item gives 16 converted
                    // with getToPx, and any larger list gives 0 converted the same way. So when
                    // downloads are the only section, the card is pushed down from the header.
                    val maxSize = 16.getToPx()
                    val minSize = 0.getToPx()
                    (requireView().findViewById<DownloadedClassesView>(R.id.downloadedClasses).layoutParams as? LinearLayout.LayoutParams)?.topMargin =
                        if (homeItems.size == 1) maxSize else minSize

                    // Saved workouts come from preferences, and a null result becomes an empty
                    // list. A null item means the empty state was tapped and opens the workouts
                    // list. A saved item sets the tracking origin, then streams the local file as
                    // offline content; if no file is found, the lambda returns before navigating,
                    // with the origin already set.
                    requireView().findViewById<DownloadedClassesView>(R.id.downloadedClasses).with(
                        repository?.preferences?.getWorkoutsSavedData()?.workoutsSaved ?: arrayListOf(),
                        { item ->
                            if (item == null) {
                                goToWorkout(ExploreContent.Workout.Type.Workouts.toString(), false, null)
                                setEvent(TrackingEvent.Companion.ForYou.forYouSection("cardNoDownloads"))
                            } else {
                                TrackingUtil.setSelectedFrom(WorkoutSelectedFrom.TodayDownloadedClasses)
                                val file = WorkoutDownloadUtil.getOfflineWorkoutFile(item._id) ?: return@with
                                val uri = Uri.fromFile(file)
                                goToStreaming(item, uri.toString(), BaseFragment.Companion.StreamType.Offline)
                                setEvent(TrackingEvent.Companion.ForYou.forYouSection("cardDownload"))
                            }
                        },
                        {
                            // A fresh delete sheet is built on each request, with an action that
                            // carries the item the view passed.
                            DeleteDownloadBottomSheet().apply {
                                deleteDownloadAction = DeleteDownloadAction(this@ForYouFragment, it)
                                if (this@ForYouFragment.isInForeground()) {
                                    show(this@ForYouFragment.childFragmentManager, "DeleteDownloadBottomSheet")
                                }
                            }
                        }
                    )
                }

                is HomeItem.ForYouItem.Feedback -> {
                    requireView().findViewById<FeedbackView>(R.id.feedback).visibility = View.VISIBLE
                    // feedbackSent defaults to false when preferences are unavailable.
                    requireView().findViewById<FeedbackView>(R.id.feedback)?.with(
                        repository?.preferences?.feedbackSent ?: false
                    ) {
                        showFeedbackBottomSheet()
                        setEvent(TrackingEvent.Companion.ForYou.forYouSection("cardFeedback"))
                    }
                }

                else -> Unit
            }
        }
    }

    /**
     * Appends the challenge card to todayContents with a 16 bottom margin. A tap opens either the
     * challenge sheet or the share screen, depending on the flag the view reports. The joined or
     * not-joined event is sent on every render. While the suggestions preference equals "show" and
     * the user has not joined, the suggestion sheet opens each time the card is rendered, and its
     * action reloads the planner.
     */
    private fun addDisneyChallengeView() {
        DisneyChallengeView(requireView().findViewById<LinearLayoutCompat>(R.id.todayContents).context).apply {
            requireView().findViewById<LinearLayoutCompat>(R.id.todayContents).addView(this)
            val maxSize = 16.getToPx()
            (layoutParams as? LinearLayout.LayoutParams)?.bottomMargin = maxSize
            with(viewModel.disneyChallenge) { isJoined, shouldOpenShareSheet ->
                if (!shouldOpenShareSheet) {
                    showDisneyChallengeBottomSheet(
                        isJoined,
                        viewModel.disneyChallenge?.programId,
                        false,
                        DisneyChallengeSheetAction(this@ForYouFragment)
                    )
                } else {
                    showDisneyChallengeShareFragment()
                }
            }
            if (viewModel.disneyChallenge?.joined == true) {
                setEvent(TrackingEvent.Companion.DisneyChallenge.disneyChallengeJoinedCard)
            } else {
                setEvent(TrackingEvent.Companion.DisneyChallenge.disneyChallengeNonJoinedCard)
            }
            viewModel.disneyChallenge?.let { disneyChallenge ->
                if (repository?.preferences?.disneyChallengeSuggestions == "show" && disneyChallenge.joined == false) {
                    showDisneyChallengeBottomSheet(
                        false,
                        disneyChallenge.programId,
                        true
                    ) { getPlanner() }
                }
            }
        }
    }

    /**
     * Appends one DailyGoalsView for the given contents to parentView, and a null list is bound as
     * empty. The view takes four callbacks: two open the content by type, one opens feedback and
     * one shares. Types other than the four handled strings fall through with no action.
     */
    private fun addContents(
        contents: List<ForYouContent>?,
        parentView: LinearLayoutCompat
    ) {
        DailyGoalsView(parentView.context).apply {
            parentView.addView(this)
            with(
                contents ?: listOf(),
                { item ->
                    when (item.type) {
                        "workout" -> {
                            item.workout?.let {
                                goToWorkout(it.trainingClassId, it.isReplay == true, WorkoutSelectedFrom.TodayActivity)
                                setEvent(TrackingEvent.Companion.ForYou.forYouSection("cardWorkout"))
                            }
                        }

                        "ride" -> {
                            item.ride?.let {
                                goToRunning(it.programRideId.toString(), it.distance, it.duration)
                                setEvent(TrackingEvent.Companion.ForYou.forYouSection("cardRide"))
                            }
                        }

                        "story" -> {
                            item.story?.let {
                                showStoryBottomSheet(it, item.title)
                                setEvent(TrackingEvent.Companion.ForYou.forYouSection("cardStory"))

                                // The safe-call chain gives null when the story has no pages or
                                // actions, so the extra exposure event is sent only when the first
                                // action of the first page has this type.
                                if (it.story?.pages?.firstOrNull()?.actions?.firstOrNull()?.type == "open_facebook_reels") {
                                    setEvent(TrackingEvent.Companion.FacebookReels.facebookReelsUserExposed)
                                }
                            }
                        }

                        "mindfulness_audioguide" -> {
                            item.guide?.let {
                                goToMindfulnessGuide(it.guideId)
                                setEvent(TrackingEvent.Companion.ForYou.forYouSection("cardMindfulness"))
                            }
                        }
                    }
                },
                { item ->
                    when (item.type) {
                        "workout" -> {
                            item.workout?.let {
                                goToWorkout(it.trainingClassId, it.isReplay == true, WorkoutSelectedFrom.TodayActivity)
                                setEvent(TrackingEvent.Companion.ForYou.forYouSection("cardWorkout"))
                            }
                        }

                        "ride" -> {
                            item.ride?.let {
                                goToRunning(it.programRideId.toString(), it.distance, it.duration)
                                setEvent(TrackingEvent.Companion.ForYou.forYouSection("cardRide"))
                            }
                        }

                        "story" -> {
                            item.story?.let {
                                showStoryBottomSheet(it, item.title)
                                setEvent(TrackingEvent.Companion.ForYou.forYouSection("cardStory"))
                            }
                        }

                        "mindfulness_audioguide" -> {
                            item.guide?.let {
                                goToMindfulnessGuide(it.guideId)
                                setEvent(TrackingEvent.Companion.ForYou.forYouSection("cardMindfulness"))
                            }
                        }
                    }
                },
                { item ->
                    if (item.type == "workout") {
                        goToFeedback(item.workout?.trainingClassId, item.workout?.isReplay == true)
                    } else if (item.type == "mindfulness_audioguide") {
                        goToFeedbackGuide(item.guide?.guideId, item.backgroundUrl?.list)
                    }
                },
                { item ->
                    shareForYouContent(item)
                }
            )
        }
    }

    /**
     * A new onboarding sheet is built each time and shown only in the foreground.
     */
    private fun showOnboarding() {
        ForYouOnboardingBottomSheet().apply {
            if (this@ForYouFragment.isInForeground()) {
                show(this@ForYouFragment.childFragmentManager, "ForYouOnboardingBottomSheet")
            }
        }
    }

    private fun showWorkoutOnboarding() {
        navController?.navigate(R.id.action_to_onboardingWorkoutFragment)
    }

    /**
     * The sheet's action opens the full goals screen through showSetGoals.
     */
    private fun showSetWeekGoalsBottomSheet() {
        SetWeekGoalsBottomSheet().apply {
            setAction { showSetGoals() }
            if (this@ForYouFragment.isInForeground()) {
                show(this@ForYouFragment.childFragmentManager, "SetWeekGoalsBottomSheet")
            }
        }
    }

    fun showSetGoals() {
        navController?.navigate(R.id.action_to_setGoalsFragment)
    }

    /**
     * Built fresh on each tap with all its callbacks set before showing; confirming reloads the
     * planner, so the new customization appears.
     */
    private fun showCustomizeExplore() {
        customizeExploreBottomSheet = CustomizeExploreBottomSheet()
        customizeExploreBottomSheet?.onConfirm = { getPlanner() }
        customizeExploreBottomSheet?.onOnboardingClick = { showOnboarding() }
        customizeExploreBottomSheet?.onCustomizeWorkouts = { showWorkoutOnboarding() }
        customizeExploreBottomSheet?.onSetGoals = { showSetGoals() }
        customizeExploreBottomSheet?.onSettingsClick = { goToSettings() }

        if (isInForeground()) {
            customizeExploreBottomSheet?.show(childFragmentManager, "CustomizeExploreBottomSheet")
        }
    }

    /**
     * The dismiss callback receives a boolean, and the planner reloads only when it is true.
     */
    private fun showFeedbackBottomSheet() {
        FeedbackBottomSheet().apply {
            setOnDismiss {
                if (it) getPlanner()
            }
            if (this@ForYouFragment.isInForeground()) {
                show(this@ForYouFragment.childFragmentManager, "FeedbackBottomSheet")
            }
        }
    }

    /**
     * Reuses the cached sheet. The search tracking event is sent only when the sheet is actually
     * shown.
     */
    private fun showSearchBottomSheet() {
        searchBottomSheet = searchBottomSheet ?: SearchBottomSheet()

        if (isInForeground()) {
            searchBottomSheet?.show(childFragmentManager, "SearchBottomSheet")
            setEvent(TrackingEvent.Companion.ForYou.forYouResearch)
        }
    }

    private fun showSuggestWorkoutBottomSheet() {
        SuggestWorkoutBottomSheet().apply {
            onWorkoutClick = { workoutId, isReplay ->
                goToWorkout(workoutId, isReplay, TrackingUtil.WorkoutSelectedFrom.TodaySuggest)
            }
            if (this@ForYouFragment.isInForeground()) {
                show(this@ForYouFragment.childFragmentManager, "SuggestWorkoutBottomSheet")
            }
        }
    }

    /**
     * After the mood button, the planner reloads. The completion sheet opens only when the stored
     * last-mood date differs from today's date string from DateUtil; for example, a stored value
     * from an earlier day opens it, and one equal to today's string does not.
     */
    private fun showMoodBottomSheet() {
        MoodBottomSheet().apply {
            setOnButtonClick {
                getPlanner()
                if (this@ForYouFragment.repository?.preferences?.lastInsertedMoodDate != DateUtil.dateUTCToDateString(Date())) {
                    showMoodCompletedBottomSheet()
                }
            }
            if (this@ForYouFragment.isInForeground()) {
                show(this@ForYouFragment.childFragmentManager, "MoodBottomSheet")
            }
        }
    }

    /**
     * With no repository, isFirstEntry is true. moodFirstTime is set to false while the sheet is
     * built, before the foreground check, so it is cleared even when the sheet is not shown.
     */
    private fun showMoodCompletedBottomSheet() {
        val isFirstEntry = repository?.preferences?.moodFirstTime ?: true
        MoodInsertedBottomSheet(isFirstEntry).apply {
            this@ForYouFragment.repository?.preferences?.moodFirstTime = false
            onButtonClick = {
                this@ForYouFragment.navController?.navigate(R.id.action_to_mindfulnessAnalyzeMoodFragment)
            }
            if (this@ForYouFragment.isInForeground()) {
                show(this@ForYouFragment.childFragmentManager, "MeditationMoodCompletedBottomSheet")
            }
        }
    }

    private fun showDisneyChallengeShareFragment() {
        navController?.navigate(R.id.action_to_shareDisneyChallengeFragment)
        setEvent(TrackingEvent.Companion.DisneyChallenge.disneyChallengeShareViewController)
    }

    /**
     * Skipped when there is no repository; otherwise it runs in the fragment's lifecycleScope, not
     * the view's.
     */
    private fun checkAndShowNewTickets(contestId: String?) {
        repository?.let {
            lifecycleScope.launch {
                checkNewTicketsCoroutine(repository = it, contestId = contestId, fragment = this@ForYouFragment)
            }
        }
    }

    /**
     * Public so the new-ticket coroutine can call it. The tickets are set on the sheet before it
     * is shown, and its my-ticket button opens the contest detail for the same contestId.
     */
    fun showLatestTickets(contestId: String?, latestTickets: List<XmasContestNewTicket>) {
        XmasContestLatestTicketsBottomSheet().apply {
            this.latestTickets = latestTickets
            onShowMyTicket = { showXmasContestDetail(contestId) }
            if (this@ForYouFragment.isInForeground()) {
                show(this@ForYouFragment.childFragmentManager, "XmasContestLatestTicketsBottomSheet")
            }
        }
    }
}
