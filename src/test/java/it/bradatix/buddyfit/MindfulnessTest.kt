/*
 * Robolectric tests that open the mindfulness section from the Explore tab as the demo user and
 * check its pages, the player, feedback, mood check-ins and sharing against the backend.
 * mindfulness() does the setup in order: log in, set the onboarding flag, launch, optionally mark
 * the stored user as a subscriber, then tap through to the page. Backend state is checked through
 * repository calls under runBlocking or through raw GETs in get(). guideOfTheDay() reads the first
 * audio-guide entry of the For You planner, and the feedback tests read it back after sending. The
 * player test must call hostAudioService before playback, so that binding to the player service
 * reaches an instance the test can inspect.
 */
package it.bradatix.buddyfit

import android.content.ComponentName
import android.content.Intent
import android.widget.RatingBar

import androidx.core.os.bundleOf

import com.google.gson.JsonParser

import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.start.Driver
import it.bradatix.buddyfit.utilities.audioplayer.AudioPlayerService

import kotlinx.coroutines.runBlocking

import okhttp3.OkHttpClient
import okhttp3.Request

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

import java.time.LocalDate
import java.time.ZoneOffset

/**
 * Mindfulness, reached from the Explore tab's hub card as the demo user: the page, filters and
 * search, a guide, the player, feedback, the mood analysis and sharing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class MindfulnessTest {
    /**
     * Each test has its own instance, so every test gets a new Driver.
     */
    private val driver = Driver()
    /**
     * Built on first use, inside the test body, when mindfulness() logs in.
     */
    private val repository by lazy { Repository(RuntimeEnvironment.getApplication()) }

    /**
     * Closes the Driver after every test, pass or fail.
     */
    @After
    fun tearDown() = driver.close()

    /** Logs in, opens Explore and taps the mindfulness card. */
    private fun mindfulness(premium: Boolean = false, onboarding: Boolean = false) {
        // The flag is set before launch, so the app reads the value the test chose.
        repository.logInDemo()
        repository.preferences.shouldShowOnboardingMeditation = onboarding
        driver.launch()
        // The stand-in never sells a plan: the test makes the stored user a subscriber by code.
        if (premium) repository.user.user = repository.user.user?.apply { attributes?.isMindfulnessActive = true }
        // The premium flag is set after launch on the user held by the repository, before any
        // mindfulness screen is opened.
        driver.tap("home_tab_explore")
        driver.tap("mindfulnessMacrocategoriesCard")
        // Confirms that the mindfulness page has loaded its content.
        driver.assertShows("Respira e rilassati")
    }

    /** Robolectric starts no service: the test hosts the player service the way the system would. */
    private fun hostAudioService(): AudioPlayerService {
        val app = RuntimeEnvironment.getApplication()
        // create() runs the service's onCreate, so its player exists before anything binds.
        val service = Robolectric.buildService(AudioPlayerService::class.java).create().get()
        // Registers the binder that onBind returns for the local-bind action, so the app's
        // bindService with this component receives this same service.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, AudioPlayerService::class.java), service.onBind(Intent(AudioPlayerService.ACTION_LOCAL_BIND))
        )
        return service
    }

    /** The texts shown inside the view [id]. */
    private fun textsIn(id: String): String {
        // The walk is depth-first in child order, so texts come out in the order the views are
        // laid out in their parents.
        val out = mutableListOf<String>()
        fun walk(v: android.view.View) {
            if (v is android.widget.TextView) out += v.text.toString()
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        // A missing view gives an empty string rather than an error.
        driver.find(id)?.let { walk(it) }
        return out.joinToString("\n")
    }

    /**
     * JsonArray is iterable, so the planner's today and extra arrays are joined into one list.
     * first() throws if neither holds an audio-guide entry.
     */
    private fun guideOfTheDay() = get("foryou/planner").let { it.getAsJsonArray("today") + it.getAsJsonArray("extra") }.map { it.asJsonObject }
        .first { it.get("type").asString == "mindfulness_audioguide" }.getAsJsonObject("guide")

    /**
     * Same raw GET as in the other tests: the path is appended to the base url, and the bare token
     * goes in Authorization.
     */
    private fun get(path: String) = JsonParser.parseString(OkHttpClient().newCall(
        Request.Builder().url(driver.backend.url + path).header("Authorization", repository.auth.token!!).build()
    ).execute().body!!.string()).asJsonObject

    @Test
    fun homeShowsTheBackendSectionsAndTheOnboarding() {
        mindfulness(onboarding = true)
        // the first visit opens the onboarding and clears the first-time flag
        assertFalse(repository.preferences.shouldShowOnboardingMeditation)
        driver.assertShows("Welcome to mindfulness")
        driver.tap("Continue")
        driver.assertShows("Pick your time")
        driver.tap("close")
        // featured guide, time and category filters, sleep stories, the quote of the day
        driver.assertShows("How much time do you have?", "10 min", "Sonno", "Sleep stories", "Storia della buonanotte", "How do you feel today?")
        val quotes = listOf("Ogni respiro", "Muoviti con gentilezza", "Il progresso conta")
        // Only one quote of the day is shown, so any one of the three is accepted.
        assertTrue(driver.screen(), quotes.any { driver.screen().contains(it) })
    }

    @Test
    fun filtersByTimeAndCategoryAndSearchesWithQuickFiltersAndHints() {
        mindfulness()
        // Taps the chip by its text. first() throws if no "5 min" chip is on screen.
        driver.views().first { it is com.google.android.material.chip.Chip && it.text == "5 min" }.performClick()
        driver.settle()
        driver.assertShows("Guides up to 5 min", "Respira e rilassati", "Focus al lavoro")
        // The 5-minute filter leaves out the sleep story.
        assertFalse(driver.screen().contains("Storia della buonanotte"))
        driver.back()

        // a category card opens the category screen with that category picked; its chip drops it
        val sleep = driver.views().first { driver.idName(it) == "label" && (it as android.widget.TextView).text == "Sonno" }
        // Walks up from the label, starting with itself, to the first clickable view, which is the
        // card that takes the tap.
        generateSequence(sleep) { it.parent as? android.view.View }.first { it.isClickable }.performClick()
        driver.settle()
        // Equivalent to taking the first text in the grid: the picked category puts the sleep
        // story first.
        assertEquals("Storia della buonanotte", textsIn("guidesGridView").lines().joinToString("|").substringBefore("|"))
        assertFalse(textsIn("guidesGridView").contains("Focus al lavoro"))
        // Tapping the picked category's chip drops the filter, so guides of other categories show
        // again.
        driver.tap("Sonno")
        assertTrue(textsIn("guidesGridView").contains("Focus al lavoro"))
        driver.back()

        driver.tap("searchButton")
        driver.tap("sonno")
        assertEquals("Storia della buonanotte", textsIn("resultsGrid").lines().first())
        // Types into the SearchView's inner text field, which makes the hint list show matching
        // guides.
        driver.type("search_src_text", "resp")
        assertTrue(textsIn("hintRv"), textsIn("hintRv").contains("Respira e rilassati"))
        driver.tap("Respira e rilassati")
        assertTrue(textsIn("resultsGrid"), textsIn("resultsGrid").startsWith("Respira e rilassati"))
        (driver.find("searchView") as androidx.appcompat.widget.SearchView).setQuery("zzz", true)
        // Submitting a query no guide matches shows the empty state.
        driver.settle(300)
        driver.assertShows("No guides found")
    }

    @Test
    fun guideIsFollowedUnfollowedAndAComingGuideNotifies() {
        mindfulness()
        driver.tap("highlightTitle")
        driver.assertShows("Giulia", "Follow")
        driver.tap("followButton")
        assertEquals("Unfollow", textsIn("followButton"))
        // The == true comparison treats a missing body or missing attributes as not followed.
        assertTrue(runBlocking { repository.mindfulness.getGuide("guide-breath-01").body()?.attributes?.isFollowed } == true)
        driver.tap("followButton")
        assertEquals("Follow", textsIn("followButton"))
        assertFalse(runBlocking { repository.mindfulness.getGuide("guide-breath-01").body()?.attributes?.isFollowed } == true)

        // Opens a guide not yet released directly, since it offers Notify me instead of Listen.
        driver.nav.navigate(R.id.action_to_mindfulnessGuideFragment, bundleOf("id" to "guide-body-01"))
        driver.assertShows("Scansione del corpo")
        driver.tap("notifyMeButton")
        driver.assertShows("We'll let you know")
    }

    @Test
    fun subscriberPicksATrackTimeAndPlaysItThenTheListeningIsRecorded() {
        mindfulness(premium = true)
        // Hosted before Listen is tapped, so the app binds to this instance and the test can
        // inspect its player.
        val service = hostAudioService()
        driver.tap("highlightTitle")
        driver.tap("listenButton")
        driver.assertShows("How long do you want to meditate?", "5 min", "10 min")
        driver.tap("10 min")
        driver.assertShows("Respira e rilassati", "Giulia", "Pause")
        // the service plays the track the stand-in serves (an HLS playlist)
        assertEquals(1, service.exoPlayer.mediaItemCount)
        assertTrue(service.exoPlayer.playWhenReady)
        // Exactly one track is queued, and its URI ends with the 10-minute playlist picked above.
        assertTrue(service.audioSource.tracks.single().description.mediaUri.toString().endsWith("media/track-breath-10.m3u8"))

        driver.tap("close")
        driver.assertShows("How was your meditation?")
        // The UTC date is used as both start and end, so the query covers one day.
        val today = LocalDate.now(ZoneOffset.UTC).toString()
        // single() fails unless the backend returns exactly one day for that range.
        val day = runBlocking { repository.mindfulness.getDailyActivities(today, today).body()!!.single() }
        assertEquals(1, day.joinedGuides)
    }

    @Test
    fun guideFeedbackIsSentWithStarsReasonsAndComment() {
        mindfulness()
        // Opens feedback directly for the guide of the day, whose stars are read back at the end.
        driver.nav.navigate(R.id.action_to_mindfulnessFeedbackFragment, bundleOf("id" to guideOfTheDay().get("guideId").asString))
        driver.assertShows("How was your meditation?")
        (driver.find("ratingBar") as RatingBar).rating = 4f
        // The settle lets the screen react to the new rating before a reason is tapped.
        driver.settle(300)
        driver.tap("Trainer")
        driver.type("commentsEditText", "Molto rilassante")
        driver.tap("Send feedback")
        assertFalse(driver.screen().contains("How was your meditation?"))
        // The planner entry now carries the 4 stars sent.
        assertEquals(4, guideOfTheDay().get("stars").asInt)
    }

    @Test
    fun moodCheckInIsAnalyzedIntoSuggestedGuides() {
        mindfulness()
        driver.tap("dailyMoodButton")
        // Picks the sleepy mood, which the check below expects as "tired".
        driver.tap("😴")
        driver.tap("moodSaveButton")
        driver.assertShows("Your first check-in!")
        driver.tap("button")
        // Waits 7 s for the analysis screen to finish before its suggestions are checked.
        driver.settle(7000)
        // the stand-in puts first the guides made for the mood just saved ("tired")
        driver.assertShows("Guides for how you feel", "Storia della buonanotte")
        // today's mood is in: the page asks no more
        assertNull(driver.find("dailyMoodButton"))
    }

    @Test
    fun quoteAndGuideOpenTheShareScreen() {
        mindfulness()
        driver.tap("shareQuote")
        // The quote's share opens the share screen.
        assertEquals(R.id.shareFragment, driver.nav.currentDestination?.id)
        driver.back()
        driver.tap("highlightTitle")
        driver.tap("shareButton")
        assertEquals(R.id.shareFragment, driver.nav.currentDestination?.id)
        driver.assertShows("Respira e rilassati")
    }

    @Test
    fun nonSubscriberGetsTheMindfulnessPaywallInsteadOfThePlayer() {
        mindfulness()
        // Without the subscription flag, Listen opens the paywall instead of the player.
        driver.tap("listenNow")
        assertEquals(R.id.paywallBottomSheet, driver.nav.currentDestination?.id)
        driver.back()
        // the player itself turns a non-subscriber away too
        driver.nav.navigate(R.id.action_to_mindfulnessGuideFragment, bundleOf("id" to "guide-focus-01"))
        driver.settle()
        // Navigates straight to the player from the guide, so the player's own check is what sends
        // the user to the paywall.
        driver.nav.navigate(R.id.action_mindfulnessGuideFragment_to_mindfulnessPlayerFragment)
        driver.settle()
        assertEquals(R.id.paywallBottomSheet, driver.nav.currentDestination?.id)
    }

    @Test
    fun feedbackWithoutARatingOnlyClosesAndAnUnknownGuideIsRefused() {
        mindfulness()
        driver.nav.navigate(R.id.action_to_mindfulnessFeedbackFragment, bundleOf("id" to guideOfTheDay().get("guideId").asString))
        driver.assertShows("How was your meditation?")
        // Sending with no stars picked only closes the screen.
        driver.tap("sendFeedbackButton")
        assertFalse(driver.screen().contains("How was your meditation?"))
        // Passes when the stars field is absent (null) or JSON null, so no rating was stored.
        assertTrue(guideOfTheDay().get("stars")?.isJsonNull != false)
        val refused = runBlocking {
            // "nope" matches no guide, so the backend refuses the feedback with 404.
            repository.mindfulness.sendFeedback(it.bradatix.buddyfit.models.mindfulness.requests.MindfulnessFeedbackRequest("nope", 3))
        }
        assertEquals(404, refused.code())
    }
}
