/*
 * Builds the ordered list of sections for the For You home screen and keeps each section's data in
 * public fields that the views read. getPlanner makes its repository calls one after another
 * inside viewModelScope: the planner for the chosen day, the week status, the planner preferences,
 * then the first steps. If either of the first two calls fails, only the downloaded classes
 * section is posted. Otherwise the fields are filled in first and the finished list is posted once
 * to forYouItems, so observers can read the fields when it arrives. getCurrentUserCount runs on
 * its own and posts to currentUserCount.
 */
package it.bradatix.buddyfit.home.forYou

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import it.bradatix.buddyfit.home.HomeItem
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.models.newExplore.ExploreContent
import it.bradatix.buddyfit.models.newExplore.ForYouContent
import it.bradatix.buddyfit.utilities.DateUtil

import java.util.Date

import javax.inject.Inject

import kotlinx.coroutines.launch

@HiltViewModel
class ForYouViewModel @Inject constructor(private val repository: Repository) : ViewModel() {

    /**
     * The position of each HomeItem sets the order of the sections on screen. The items hold no
     * data, so each view reads the matching field below.
     */
    val forYouItems = MutableLiveData<List<HomeItem>>()
    var dailyGoals: List<ForYouContent>? = null
    var extraGoals: List<ForYouContent>? = null
    var firstSteps: List<ForYouContent.Step>? = null
    var disneyChallenge: ForYouContent.DisneyChallenge? = null
    var xmasBadge: ForYouContent.Challenge? = null
    var xmasContest: ForYouContent.Contest? = null
    var yearInReview: ForYouContent? = null
    var latestProgram: ForYouContent? = null
    var mood: ForYouContent.MoodCheckIn.Mood? = null
    var surveys: List<ForYouContent.Survey>? = null
    var nextLives: List<ExploreContent.Workout>? = null
    var suggestedClasses: List<ForYouContent>? = null
    var enrolledPrograms: List<ExploreContent.Program>? = null
    var suggestedPrograms: List<ExploreContent.Program>? = null
    var plannerWeekStatus: List<ForYouContent.PlannerDayStatus>? = null
    var planningDone: Boolean = false
    var currentUserCount = MutableLiveData<Int>()

    /**
     * Posts the user count from the repository to currentUserCount, or null when the call returns
     * an error.
     */
    fun getCurrentUserCount() {
        viewModelScope.launch {
            val result = CoroutineResult.safeApiCall { repository.forYou.getCurrentUserCount() }
            if (result is CoroutineResult.Error) {
                currentUserCount.postValue(null)
            }
            currentUserCount.postValue(result.data?.currentUsersCount)
        }
    }

    fun getPlanner(selectedDay: Date) {
        // The list is built inside the coroutine and posted only once, at the end or at an early
        // return.
        val itemList = mutableListOf<HomeItem>()
        viewModelScope.launch {
            val resultToday = CoroutineResult.safeApiCall {
                val dateString = DateUtil.dateUTCToDateString(selectedDay)

                repository.forYou.getForYouPlanner(dateString)
            }
            // When today's planner fails, the screen shows only downloaded classes, and the fields
            // keep their values from the last load.
            if (resultToday is CoroutineResult.Error) {
                itemList.add(HomeItem.ForYouItem.DownloadedClasses())
                forYouItems.postValue(itemList)
                return@launch
            }

            val resultWeek = CoroutineResult.safeApiCall {
                repository.forYou.getForYouPlannerWeekStatus()
            }
            if (resultWeek is CoroutineResult.Error) {
                itemList.add(HomeItem.ForYouItem.DownloadedClasses())
                forYouItems.postValue(itemList)
                return@launch
            }

            val planner = CoroutineResult.safeApiCall {
                repository.forYou.getForYouPlannerPreferences()
            }
            // Only a success sets planningDone, and nothing here sets it back to false, so a true
            // from an earlier load stays.
            when (planner) {
                is CoroutineResult.Success -> {
                    planningDone = true
                }

                else -> Unit
            }

            val firstStepsResult = CoroutineResult.safeApiCall {
                repository.forYou.getFirstSteps()
            }
            val data = resultToday.data
            plannerWeekStatus = resultWeek.data
            itemList.add(HomeItem.ForYouItem.CalendarWeek())

            // The week goal card is shown unless first steps are visible with an unfinished
            // set_weekly_goal step.
            var showWeekGoal = true

            // When this call fails or the steps are hidden, firstSteps keeps its earlier value.
            when (firstStepsResult) {
                is CoroutineResult.Success -> {
                    // A null hide counts as not hidden.
                    if (firstStepsResult.data?.hide != true) {
                        firstSteps = firstStepsResult.data?.steps
                        // An open weekly goal step is shown inside the first steps
                        val setWeekGoalStep =
                            firstSteps?.firstOrNull { it?.stepType == "set_weekly_goal" }
                        // For example, if the step has isCompleted false or null, showWeekGoal
                        // becomes false and only the first steps section shows the goal.
                        showWeekGoal = setWeekGoalStep == null || setWeekGoalStep.isCompleted == true
                        itemList.add(HomeItem.ForYouItem.FirstSteps())
                    }
                }

                else -> Unit
            }
            if (showWeekGoal) {
                itemList.add(HomeItem.ForYouItem.WeekGoal())
            }

            // Today's items come first and extra items follow, and both splits below keep that
            // order.
            val regularWorkouts = mutableListOf<ForYouContent>()
            data?.today?.let {
                regularWorkouts.addAll(it)
            }
            data?.extra?.let {
                regularWorkouts.addAll(it)
            }

            // Only additional == false counts as a daily goal. True, null, or a null item goes to
            // extraGoals, so a workout with additional null shows as extra.
            dailyGoals = regularWorkouts.filter { it?.additional == false }
            extraGoals = regularWorkouts.filter { it?.additional != false }

            // The Disney challenge is stored for the views, but no section item is added for it.
            data?.more?.disneyChallenges?.firstOrNull()?.let {
                disneyChallenge = it
            }
            data?.more?.challenges?.firstOrNull()?.let {
                xmasBadge = it
                itemList.add(HomeItem.ForYouItem.XmasBadgeView())
            }
            data?.more?.contests?.firstOrNull()?.let {
                xmasContest = it
                itemList.add(HomeItem.ForYouItem.XMasContestView())
            }
            // The today section is always added, after any Christmas badge or contest sections.
            itemList.add(HomeItem.ForYouItem.TodayContents())
            data?.more?.yearInReview?.let {
                yearInReview = it
                itemList.add(HomeItem.ForYouItem.YearInReview())
            }
            if (!extraGoals.isNullOrEmpty()) {
                itemList.add(HomeItem.ForYouItem.ExtraContents())
            }
            data?.more?.latestPrograms?.firstOrNull()?.let {
                latestProgram = it
                itemList.add(HomeItem.ForYouItem.NewProgram())
            }
            data?.more?.moodCheckIn?.let {
                if (it.show == true) {
                    mood = it.mood
                    itemList.add(HomeItem.ForYouItem.MoodView())
                }
            }
            // A survey the user cleared to change its answer (updateAnswerId kept, no answer) stays
            // cleared across reloads until the new answer is sent.
            data?.more?.surveys?.let { received ->
                if (received.isNotEmpty()) {
                    received.forEach { survey ->
                        surveys?.find { it.surveyId == survey.surveyId && it.answer == null && it.updateAnswerId != null }?.let {
                            survey.updateAnswerId = it.updateAnswerId
                            survey.answer = null
                        }
                    }
                    surveys = received
                    itemList.add(HomeItem.ForYouItem.Surveys())
                }
            }
            // A non-null but empty nextLive list still adds the section. Suggested classes below
            // need a non-empty list.
            data?.more?.nextLive?.let {
                nextLives = it
                itemList.add(HomeItem.ForYouItem.NextLives())
            }
            data?.more?.suggestedClasses?.let {
                if (it.isNotEmpty()) {
                    suggestedClasses = it
                    itemList.add(HomeItem.ForYouItem.SuggestedClasses())
                }
            }
            data?.programs?.let {
                enrolledPrograms = it
                itemList.add(HomeItem.ForYouItem.EnrolledPrograms())
            }
            // Set even when null, so a missing value clears the previous suggestions. No item is
            // added for it here.
            suggestedPrograms = data?.more?.suggestedPrograms
            // The downloaded classes and feedback sections always close the list.
            itemList.add(HomeItem.ForYouItem.DownloadedClasses())
            itemList.add(HomeItem.ForYouItem.Feedback())

            // postValue delivers the list on the main thread after all the fields above have been
            // set.
            forYouItems.postValue(itemList)
        }
    }
}
