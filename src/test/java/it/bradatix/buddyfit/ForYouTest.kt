/*
 * Checks the For You tab's cards for a logged-in demo user against what the backend reports. Each
 * test first reads or changes server data through the Repository or raw HTTP, launches the app,
 * taps through cards, and then compares views, navigation destinations and server state. Days of
 * the week are computed in UTC so that they match the planner's date strings. The opened property
 * pairs the current navigation destination with its id argument, which the navigation checks
 * compare against the planner's data.
 */
package it.bradatix.buddyfit

import android.widget.TextView


import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.models.newExplore.requests.ForYouPlannerPreferencesRequest
import it.bradatix.buddyfit.models.requests.TrackRequest
import it.bradatix.buddyfit.navigation.workouts.workout.download.WorkoutDownloadUtil
import it.bradatix.buddyfit.start.Driver
import it.bradatix.buddyfit.utilities.DateUtil

import java.util.Calendar
import java.util.TimeZone

import kotlinx.coroutines.runBlocking

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The For You tab, from the app's start (logged in), against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class ForYouTest {
    /**
     * A new Driver for each test instance, closed in tearDown.
     */
    private val driver = Driver()
    private lateinit var repository: Repository

    /**
     * Every test starts logged in, but launch is left to each test so that server state can be
     * changed first.
     */
    @Before
    fun logIn() {
        repository = Repository(RuntimeEnvironment.getApplication())
        repository.logInDemo()
    }

    @After
    fun tearDown() = driver.close()

    /**
     * Null when the view is missing or is not a TextView.
     */
    private fun text(id: String) = (driver.find(id) as? TextView)?.text?.toString()

    /** Monday = 1 ... Sunday = 7 of this week (UTC), as yyyy-MM-dd. */
    private fun dayOfThisWeek(n: Int): String = DateUtil.dateUTCToDateString(
        Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            // With Monday as the first day of the week, setting DAY_OF_WEEK to Monday gives this
            // week's Monday, and noon keeps the instant away from a day boundary.
            firstDayOfWeek = Calendar.MONDAY
            set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
            set(Calendar.HOUR_OF_DAY, 12)
            // n=3 gives Monday plus 2 days, which is Wednesday of the same week.
            add(Calendar.DAY_OF_MONTH, n - 1)
        }.time
    )

    /**
     * The titles of the day's today and extra items, with null lists treated as empty and untitled
     * items dropped; the !! fails when there is no body.
     */
    private fun plannerTitles(day: String) = runBlocking { repository.forYou.getForYouPlanner(day).body()!! }
        .let { (it.today.orEmpty() + it.extra.orEmpty()).mapNotNull { item -> item.title } }

    @Test
    fun dayPlanOfTheChosenDay() {
        driver.launch()
        assertEquals("Hi Demo Buddy", text("greetings"))
        plannerTitles(DateUtil.dateUTCToDateString(java.util.Date())).forEach { assertTrue(it, driver.screen().contains(it)) }
        // Picks a day other than today: Tuesday (2) when today is Monday, and Monday (1)
        // otherwise.
        val other = if (Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) 2 else 1
        // The same number picks the calendar chip and the date whose planner titles are compared.
        driver.tap("calendarDay$other")
        val screen = driver.screen()
        plannerTitles(dayOfThisWeek(other)).forEach { assertTrue("$it\n$screen", screen.contains(it)) }
    }

    @Test
    fun trainingNowCountIsTheBackends() {
        driver.launch()
        val count = runBlocking { repository.forYou.getCurrentUserCount().body()!!.currentUsersCount }
        // The text must be exactly the backend's current user count followed by "training now".
        assertEquals("$count training now", text("todayPersons"))
    }

    @Test
    fun firstStepsShowTheBackendsProgressAndAnOpenWeekGoalStepHidesTheCard() {
        driver.launch()
        // The demo account has done classes and nothing else yet.
        assertEquals("1 of 5 done", text("firstStepsProgress"))
        assertTrue(driver.screen().contains("✓ Do your first class"))
        assertNull(driver.find("weekGoalTitle"))
    }

    @Test
    fun weeklyGoalCardShowsTheWeekAndOffersShareAndEdit() {
        // A goal of 2 days a week, planned on days 1 and 2, so the week goal card replaces first
        // steps.
        runBlocking { repository.forYou.sendPlanning(ForYouPlannerPreferencesRequest(2, listOf(1, 2))) }
        driver.launch()
        assertEquals("Weekly goal", text("weekGoalTitle"))
        val week = runBlocking { repository.forYou.getForYouPlannerWeekStatus().body()!! }
        // Days with workoutDone null count as not done.
        val done = week.count { it.workoutDone == true }
        assertEquals("$done of 2 days", text("weekGoalStepsCompleted"))
        driver.tap("weekGoalTitle")
        assertNotNull(driver.find("shareWeekGoal"))
        assertNotNull(driver.find("editPlanning"))
    }

    @Test
    fun restDaySuggestsTheBackendsWorkout() {
        // Only Monday planned: another day is a rest day.
        runBlocking { repository.forYou.sendPlanning(ForYouPlannerPreferencesRequest(1, listOf(1))) }
        driver.launch()
        // Day 3 is a rest day, because only day 1 is planned.
        driver.tap("calendarDay3")
        driver.tap("suggestClass")
        val suggested = runBlocking { repository.forYou.getSuggest().body()!! }
        // The card shows the same class that the suggest endpoint returns.
        assertEquals(suggested.attributes?.name, text("workoutTitle"))
    }

    @Test
    fun answerASurveyThenChangeTheAnswer() {
        driver.launch()
        driver.tap("Yoga")
        assertEquals("Thanks Demo Buddy, we got your answer", text("surveyReceived"))
        assertEquals("yoga", surveyAnswerKey())
        driver.tap("changeSurveyAnswer")
        driver.tap("Pilates")
        assertNotNull(driver.find("surveyReceived"))
        assertEquals("pilates", surveyAnswerKey())
    }

    /** The key of the answer the backend keeps for the survey (the app's model reads only its id). */
    private fun surveyAnswerKey(): String? {
        val request = okhttp3.Request.Builder().url(driver.backend.url + "foryou/planner").header("Authorization", repository.auth.token!!).build()
        val body = okhttp3.OkHttpClient().newCall(request).execute().body!!.string()
        // Reads the first survey's answer key from the raw JSON, and gives null when no answer has
        // been stored.
        return com.google.gson.JsonParser.parseString(body).asJsonObject.getAsJsonObject("more").getAsJsonArray("surveys")[0]
            .asJsonObject.getAsJsonObject("answer")?.get("key")?.asString
    }

    @Test
    fun downloadedClassPlaysOfflineFromTheCardAndIsDeleted() {
        driver.launch()
        repository.premium()
        driver.nav.navigate(R.id.action_to_workoutFragment, androidx.core.os.bundleOf("id" to "class-yoga-flow-01", "is_replay" to true))
        driver.settle()
        driver.tap("downloadClass")
        var waited = 0
        // Polls up to 20 times, 500 ms each, so about 10 s, for the download to finish.
        while (!WorkoutDownloadUtil.isWorkoutDownloaded("class-yoga-flow-01") && waited++ < 20) driver.settle(500)
        driver.back()

        // Back on For You, the downloaded class has its own card.
        assertEquals("Yoga flow del mattino", text("downloadedClassName"))
        driver.tap("downloadedClassName")
        assertTrue(driver.screen(), driver.screen().contains("[replayTitle] Yoga flow del mattino"))
        driver.back()
        driver.tap("quit")
        driver.tap("downloadedClassDelete")
        driver.tap("deleteDownload")
        // Deleting removes both the download record and its file, and the card goes away.
        assertFalse(WorkoutDownloadUtil.isWorkoutDownloaded("class-yoga-flow-01"))
        assertNull(WorkoutDownloadUtil.getOfflineWorkoutFile("class-yoga-flow-01"))
        assertNull(driver.find("downloadedClassName"))
    }

    /**
     * The current destination's id together with the "id" argument of the top back stack entry,
     * which is null when there is no such argument.
     */
    private val opened get() = driver.nav.currentDestination?.id to driver.nav.currentBackStackEntry?.arguments?.getString("id")

    @Test
    fun noDownloadsCardOpensTheWorkoutsHub() {
        driver.launch()
        driver.tap("noDownloadedClasses")
        assertEquals(R.id.workoutsFragment, opened.first)
        driver.assertShows("Top classes of the week")
    }
    private fun today() = runBlocking { repository.forYou.getForYouPlanner(DateUtil.dateUTCToDateString(java.util.Date())).body()!! }

    @Test
    fun dailyGoalsOpenTheirClassGuideAndRunAndADoneClassIsRated() {
        val goals = today().today.orEmpty()
        // The first daily goal that has a workout is started and stopped as a replay, so For You
        // then asks to rate it.
        val done = TrackRequest(goals.first { it.workout != null }.workout?.trainingClassId, isReplay = true, isCast = false)
        runBlocking { repository.tracking.startStreamingClass(done); repository.tracking.stopStreamingClass(done) }
        driver.launch()
        driver.tap("evaluateClassCard")
        // Rating opens the feedback page for exactly that class.
        assertEquals(R.id.classFeedbackFragment to done.classId, opened)
        driver.back()
        driver.tap("Watch replay")
        assertEquals(R.id.workoutFragment, opened.first)
        // The replay opened must be one of the day's goals.
        assertTrue(goals.any { it.workout?.trainingClassId == opened.second })
        driver.back()
        driver.tap("Listen now")
        // Listen now opens the first goal that has a guide.
        assertEquals(R.id.mindfulnessGuideFragment to goals.first { it.guide != null }.guide?.guideId, opened)
        driver.back()
        driver.tap("Go running")
        assertEquals(R.id.runningMapFragment, opened.first)
    }

    @Test
    fun nextLiveAndSuggestedClassOpenTheClass() {
        driver.launch()
        val more = today().more!!
        driver.tap("liveStartText")
        assertEquals(R.id.workoutFragment, opened.first)
        // The live card opens one of the upcoming live classes.
        assertTrue(more.nextLive!!.any { it.id == opened.second })
        driver.back()
        val suggested = more.suggestedClasses!!.first()!!
        driver.tap(suggested.title!!)
        assertEquals(R.id.workoutFragment to suggested.workout?.trainingClassId, opened)
    }

    @Test
    fun onboardingPagesOpenFromTheCustomizeSheet() {
        driver.launch()
        driver.tap("customizationButton")
        driver.tap("goToOnboarding")
        assertEquals("Your day, planned", text("title"))
        driver.tap("Continue")
        assertEquals("Your week", text("title"))
        driver.tap("Got it")
        assertNull(driver.find("viewPager"))
    }

    @Test
    fun programCardsOpenTheNewProgramAndTheProgramList() {
        driver.launch()
        driver.tap("newProgramTitle")
        // The new-program card opens the first of the latest programs.
        assertEquals(R.id.programFragment to today().more?.latestPrograms?.first()?.programId, opened)
        driver.back()
        driver.tap("noPrograms")
        assertEquals(R.id.programsFragment, opened.first)
    }

    @Test
    fun customizeSheetSavesTheClassLanguages() {
        driver.launch()
        driver.tap("customizationButton")
        driver.tap("English")
        driver.tap("confirmButton")
        val saved = repository.apis.newUsers.me(repository.auth.token).blockingFirst().attributes?.classesLang
        // The saved languages are "it" then "en": tapping English adds it after the language
        // already chosen.
        assertEquals(listOf("it", "en"), saved)
    }

    @Test
    fun appFeedbackIsSentOnceRated() {
        driver.launch()
        driver.tap("feedbackButton")
        driver.tap("sendFeedback")
        // Sending without a rating shows the error and sends nothing.
        assertEquals("Choose a rating first", text("feedbackError"))
        driver.tap("feedbackRating4")
        driver.tap("sendFeedback")
        assertEquals("Thanks for your feedback!", text("feedbackTitle"))
        // Once sent, the card no longer offers feedback.
        assertFalse(driver.screen().contains("Give feedback"))
    }
}
