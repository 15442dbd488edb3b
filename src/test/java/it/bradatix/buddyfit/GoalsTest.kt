/*
 * Robolectric tests that drive the app's weekly goal flow, the training quiz and the share screens
 * through a Driver, tapping views by id or label and then checking both the screen and what the
 * backend stored. Before each test, logIn clears the FileProvider cache and logs in the demo user.
 * tearDown closes the Driver. The backend is read either through Repository calls under
 * runBlocking or through raw GETs in backend(). Share checks consume started intents in order:
 * shared() unwraps the chooser, and sharedImage() finds the PNG it points to in the cache dir.
 * Tests that need Instagram or Facebook register their activities in the shadow package manager
 * first, so that intents for them resolve.
 */
package it.bradatix.buddyfit

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.TextView

import androidx.viewpager2.widget.ViewPager2

import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.models.newExplore.requests.ForYouPlannerPreferencesRequest
import it.bradatix.buddyfit.start.Driver

import java.io.File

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
import org.robolectric.Shadows.shadowOf

/** Weekly goals, the workout onboarding quiz and the sharing screens, as the demo user, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class GoalsTest {
    /**
     * JUnit builds a new test instance for every test method, so each test gets its own Driver,
     * which tearDown closes.
     */
    private val driver = Driver()
    /**
     * Assigned in logIn before every test. backend() reads its auth token with !!, so it relies on
     * logInDemo having stored one.
     */
    private lateinit var repository: Repository

    /**
     * Runs before each test, so every test starts logged in as the demo user with an empty
     * FileProvider root cache.
     */
    @Before
    fun logIn() {
        // FileProvider keeps its roots for the process; each test has its own cache dir.
        androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as HashMap<*, *>).clear() }
        // Created only after the FileProvider cache is cleared, and logged in before any test body
        // launches the app.
        repository = Repository(RuntimeEnvironment.getApplication())
        repository.logInDemo()
    }

    /**
     * Runs after every test, pass or fail, so a failed test does not leave the Driver open.
     */
    @After
    fun tearDown() = driver.close()

    /**
     * Yields null when the view is missing or is not a TextView, so assertEquals fails with a
     * message instead of throwing.
     */
    private fun text(id: String) = (driver.find(id) as? TextView)?.text?.toString()
    /**
     * Unlike text(), a missing view throws a NullPointerException here rather than failing an
     * assertion.
     */
    private fun enabled(id: String) = driver.find(id)!!.isEnabled

    /** A path of the backend stand-in as the app's user sees it, as JSON. */
    private fun backend(path: String): com.google.gson.JsonObject {
        // The path is appended to the base url as is, and callers pass it without a leading slash.
        // The Authorization header carries the bare token, with no scheme prefix.
        val request = okhttp3.Request.Builder().url(driver.backend.url + path).header("Authorization", repository.auth.token!!).build()
        // The call runs synchronously on the test thread. A body that is not a JSON object makes
        // the parse or asJsonObject throw, which fails the test.
        return com.google.gson.JsonParser.parseString(okhttp3.OkHttpClient().newCall(request).execute().body!!.string()).asJsonObject
    }

    /** The intent the share sheet was given (the one inside the chooser). */
    private fun shared(): Intent {
        // nextStartedActivity pops the oldest intent the activity started, so each call consumes
        // one, and the share must be the next activity started since the last check.
        val chooser = shadowOf(driver.activity).nextStartedActivity
        // The app wraps its share intent in a chooser, and the intent the share sheet received is
        // carried in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    /** The PNG a shared image intent points at, in the app's cache. */
    private fun sharedImage(intent: Intent): File {
        assertEquals("image/png", intent.type)
        val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The URI must come from the app's own FileProvider authority.
        assertEquals("it.bradatix.buddyfit.provider", uri.authority)
        // Only the last path segment is used, so the image is expected directly in the cache dir.
        // A non-zero length shows the PNG was actually written.
        return File(driver.activity.cacheDir, uri.lastPathSegment!!).also { assertTrue(it.length() > 0) }
    }

    /** From For You, once its first steps are loaded. */
    private fun firstStep(step: String) {
        // Polls up to 10 times, settling 500 ms each time the step is still missing, so it waits
        // at most 5 s. If the step never shows, the tap itself has to fail.
        driver.launch()
        repeat(10) { if (driver.find(step) == null) driver.settle(500) }
        driver.tap(step)
    }

    /**
     * Pages are zero-based and page 0 is one day, so 2 days selects item 1. The settle gives the
     * page-change callback time to update the title.
     */
    private fun setGoalDays(days: Int) {
        (driver.find("viewPager") as ViewPager2).currentItem = days - 1
        driver.settle(300)
    }

    @Test
    fun weeklyGoalIsSetInTwoStepsAndShownOnForYou() {
        firstStep("Set your weekly goal")
        assertEquals("Step 1 of 2", text("stepText"))
        setGoalDays(2)
        assertEquals("2 days a week", text("selectedDaysTitle"))
        driver.tap("continueButton")
        assertEquals("Step 2 of 2", text("stepText"))
        // Monday and Wednesday are stored as day numbers 1 and 3, as the next check shows.
        driver.tap("Mon")
        driver.tap("Wed")
        driver.tap("continueButton")
        // The whole JSON is compared as a string, so any extra field or change in field order also
        // fails the check.
        assertEquals("{\"daysNumber\":2,\"days\":[1,3]}", backend("foryou/planner/preferences").toString())
        // Back on For You, the card shows the week against the new goal.
        val done = runBlocking { repository.forYou.getForYouPlannerWeekStatus().body()!! }.count { it.workoutDone == true }
        // done counts the days the backend marks as done this week, so the card must show that
        // count against the new 2-day goal.
        assertEquals("$done of 2 days", text("weekGoalStepsCompleted"))
    }

    @Test
    fun onboardingQuizSendsTheAnswersThenShowsTheSuggestions() {
        firstStep("Tell us how you train")
        driver.tap("Tone up")
        driver.tap("No equipment")
        driver.tap("continueButton")
        driver.tap("Up to 30 min")
        driver.tap("goToLastStepButton")
        driver.tap("I am just starting")
        // The loading screen waits 5 s, then shows what the backend suggests from the answers.
        driver.settle(5000)
        // Read after the quiz was submitted, so these are the suggestions for the answers tapped
        // above.
        val suggestions = runBlocking { repository.forYou.getSuggestions().body()!! }
        val classes = suggestions.classes!!.map { it.name!!.lowercase() }
        // Without this, an empty list would let the forEach below pass without checking anything.
        assertTrue(classes.isNotEmpty())
        // Names and screen are both lowercased, so a difference in case alone cannot fail a check.
        val screen = driver.screen().lowercase()
        (classes + suggestions.programs!!.map { it.name!!.lowercase() }).forEach { assertTrue("$it\n$screen", screen.contains(it)) }
        // Beginner, up to 30 minutes, no equipment: the answers the backend kept.
        assertFalse(screen, screen.contains("total body live"))
        assertTrue(screen, screen.contains("stretching serale"))
        // Closing the suggestions returns to For You, which is known by its greetings view.
        driver.tap("close")
        assertNotNull(driver.find("greetings"))
    }

    @Test
    fun weeklyGoalIsSharedAsACardAndAPhotoIsAskedFor() {
        // Stores a 2-day goal (Monday and Tuesday) through the repository before launch, so the
        // goal card exists without going through the two steps.
        runBlocking { repository.forYou.sendPlanning(ForYouPlannerPreferencesRequest(2, listOf(1, 2))) }
        driver.launch()
        driver.tap("weekGoalTitle")
        driver.tap("shareWeekGoal")
        val done = runBlocking { repository.forYou.getForYouPlannerWeekStatus().body()!! }.count { it.workoutDone == true }
        assertEquals("$done/2", text("days"))
        // Integer percent of the goal: with done = 1 it is 1 * 100 / 2 = 50%, and with done = 0 it
        // is 0%.
        assertEquals("${done * 100 / 2}%", text("percent"))
        driver.tap("shareButton")
        // Only the assertions inside sharedImage matter here. The returned file is not used.
        sharedImage(shared())

        // The photo card asks for a photo first; a cancelled pick leaves the goal card.
        driver.tap("sourcePhoto")
        driver.tap("gallery")
        // The gallery pick is started for a result, so it is popped from the for-result queue, not
        // with nextStartedActivity.
        val pick = shadowOf(driver.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        assertEquals("image/*", pick.intent.type)
        // A cancelled result with no data stands for the user backing out of the picker.
        shadowOf(driver.activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null)
        driver.settle()
        assertEquals("$done/2", text("days"))
        assertNull(driver.find("activeDays"))
    }

    @Test
    fun badgeCardIsDrawnAndSharedAsAnImage() {
        driver.launch()
        driver.tap("home_tab_profile")
        driver.tap("badgesSeeAll")
        driver.tap("Prima corsa")
        driver.tap("badgeButton")
        // The card takes the badge the sheet showed.
        val badge = runBlocking { repository.user.getAllBadges() }.body()!!.let { it.trophies.orEmpty() + it.milestones.orEmpty() }.first { it.description == "Registra la tua prima corsa." }
        // The expected name comes from the backend's badge with the same description, searched
        // across trophies and milestones.
        assertEquals(badge.name, text("badgeName"))
        assertEquals("Registra la tua prima corsa.", text("badgeDescription"))
        driver.tap("shareButton")
        sharedImage(shared())
    }

    @Test
    fun classIsSharedWithItsLinkAndAsAnInstagramStoryOnlyWithInstagram() {
        driver.launch()
        // Opens the workout screen directly as a replay of the class, without tapping through the
        // catalogue.
        driver.nav.navigate(R.id.action_to_workoutFragment, androidx.core.os.bundleOf("id" to "class-hiit-burn-01", "is_replay" to true))
        driver.settle()
        driver.tap("share")
        assertEquals("HIIT Burn", text("title"))
        assertEquals("with Marco Bianchi", text("subtitle"))
        driver.tap("shareButton")
        val message = shared()
        assertEquals("text/plain", message.type)
        // The shared text must carry the class id, so the link points at this class.
        assertTrue(message.getStringExtra(Intent.EXTRA_TEXT)!!.contains("class-hiit-burn-01"))

        // Without Instagram nothing starts; with it, the story gets the card as its sticker.
        driver.tap("instagramButton")
        // With no activity able to take the story intent, the tap starts nothing.
        assertNull(shadowOf(driver.activity).nextStartedActivity)
        // Registers an activity that accepts the story intent, so the same tap now resolves.
        instagram()
        driver.tap("instagramButton")
        val story = shadowOf(driver.activity).nextStartedActivity
        assertEquals("com.instagram.share.ADD_TO_STORY", story.action)
        // The card is passed to Instagram as the story's sticker in interactive_asset_uri.
        assertNotNull(story.getParcelableExtra<Uri>("interactive_asset_uri"))
    }

    private fun instagram() {
        val story = android.content.ComponentName("com.instagram.android", "com.instagram.android.Story")
        shadowOf(driver.activity.packageManager).apply {
            // The activity has to be registered before an intent filter can be added for it.
            // Robolectric throws if the component is unknown.
            addActivityIfNotPresent(story)
            addIntentFilterForActivity(story, android.content.IntentFilter("com.instagram.share.ADD_TO_STORY").apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("image/png") })
        }
    }

    @Test
    fun goalDaysMustMatchTheCountAndBackReturnsToTheFirstStep() {
        firstStep("Set your weekly goal")
        // Goal of 3 days: Continue on the next step turns on only with exactly 3 days picked.
        setGoalDays(3)
        driver.tap("continueButton")
        driver.tap("Mon")
        driver.tap("Tue")
        // Two of the three days are picked, so Continue is still off.
        assertFalse(enabled("continueButton"))
        driver.tap("Wed")
        // A fourth day is not taken; deselecting one disables Continue again.
        driver.tap("Thu")
        // The Thursday view keeps its unselected state, so the picked days stay at 3.
        assertFalse(driver.find("thursday")!!.isSelected)
        assertTrue(enabled("continueButton"))
        driver.tap("Tue")
        // Deselecting Tuesday leaves 2 of 3 picked, so Continue is off again.
        assertFalse(enabled("continueButton"))
        driver.tap("back")
        assertEquals("Step 1 of 2", text("stepText"))
        // Going back keeps the 3-day count chosen on the first step.
        assertEquals("3 days a week", text("selectedDaysTitle"))
        // The second step was never confirmed, so the backend has no preferences for the user and
        // answers 404.
        assertEquals(404, runBlocking { repository.forYou.getForYouPlannerPreferences() }.code())
    }

    @Test
    fun equipmentNeedsAChoiceAndBackGoesOneStepBack() {
        firstStep("Tell us how you train")
        driver.tap("Lose weight")
        // A goal alone does not enable Continue. An equipment choice is needed too.
        assertFalse(enabled("continueButton"))
        driver.tap("Dumbbells")
        assertTrue(enabled("continueButton"))
        assertTrue(driver.find("Dumbbells")!!.isSelected)
        // "No equipment" clears the tiles.
        driver.tap("No equipment")
        assertFalse(driver.find("Dumbbells")!!.isSelected)
        assertTrue(driver.find("noneButton")!!.isSelected)
        val bar = driver.find("stepBar") as com.google.android.material.progressindicator.LinearProgressIndicator
        // The step bar reads 40 here and 20 after going back one step, where the goal list shows
        // again.
        assertEquals(40, bar.progress)
        driver.tap("back")
        assertEquals(20, bar.progress)
        assertNotNull(driver.find("goalsRv"))
    }

    @Test
    fun weeklyStoryReelIsSharedAsAFacebookReelOrAsTheCard() {
        driver.launch()
        // Reused to open the reel screen a second time after the Facebook share has closed it.
        val open = { driver.tap("storyButton"); driver.tap("Record a reel") }
        open()
        // The reel screen shows the week's challenge tag.
        assertEquals("#SFIDADELLASETTIMANA", text("tagTextview"))
        driver.tap("shareButton")
        sharedImage(shared())

        // Facebook takes the video with the tag as its sticker, then the screen closes.
        val reels = android.content.ComponentName("com.facebook.katana", "com.facebook.katana.Reels")
        // Registers a Reels activity that accepts mp4 video, so the Facebook share intent
        // resolves.
        shadowOf(driver.activity.packageManager).apply {
            addActivityIfNotPresent(reels)
            addIntentFilterForActivity(reels, android.content.IntentFilter("com.facebook.reels.SHARE_TO_REEL").apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("video/mp4") })
        }
        driver.tap("shareFbButton")
        val reel = shadowOf(driver.activity).nextStartedActivity
        assertEquals("com.facebook.reels.SHARE_TO_REEL", reel.action)
        // The video is written as reel.mp4 at the root of the cache dir before Facebook is
        // started.
        assertTrue(File(driver.activity.cacheDir, "reel.mp4").length() > 0)
        // The intent's data is the FileProvider URI of that file, under the provider's cache path.
        assertEquals("content://it.bradatix.buddyfit.provider/cache/reel.mp4", reel.data.toString())
        assertNotNull(reel.getParcelableExtra<Uri>("interactive_asset_uri"))
        // The tag view is gone, so the reel screen closed after the share.
        assertNull(driver.find("tagTextview"))

        // Without Instagram nothing starts, and the screen closes all the same.
        open()
        // Instagram was never registered in this test, so nothing can take the share.
        driver.tap("shareInstagramButton")
        assertNull(shadowOf(driver.activity).nextStartedActivity)
        assertNull(driver.find("tagTextview"))
    }
}
