/*
 * Exercises the challenge, partner program, seasonal badge, contest and year-in-review features
 * reached from the For You tab, on a tall screen configuration. Each test logs the demo user in,
 * launches the app, drives the cards and sheets, and then checks the server's state through the
 * Repository. Classes are recorded as watched by posting the player's stop record straight to the
 * backend, and a tab switch then reloads For You. Cards that appear after asynchronous loads are
 * waited for by polling instead of a single settle.
 */
package it.bradatix.buddyfit

import android.content.Intent
import android.widget.CheckBox


import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.models.xmasContest.requests.XmasContestGetTicketRequest
import it.bradatix.buddyfit.start.Driver

import kotlinx.coroutines.runBlocking

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class ChallengesTest {
    /**
     * A new Driver for each test instance, closed in tearDown.
     */
    private val driver = Driver()
    private val repository by lazy { Repository(RuntimeEnvironment.getApplication()) }

    @After
    fun tearDown() = driver.close()

    /** Logs the demo user in and starts the app on the For You tab. */
    private fun forYou() {
        repository.logInDemo()
        // the What's new sheet is its own test's
        if (!yearInReview) repository.preferences.shouldShowWhatsNew = false
        driver.launch()
    }

    /**
     * Read inside forYou(), so a test must set it before calling forYou(); only the year-in-review
     * test sets it, and that keeps the What's new sheet enabled.
     */
    private var yearInReview = false

    /** A class watched to its end (the streaming player's offline record, as the player sends it). */
    private fun watched(classId: String) {
        // A 600-second record for the class, in the JSON form the player sends.
        val body = """{"classId":"$classId","duration":600}""".toRequestBody("application/json".toMediaType())
        // Sent with the logged-in token, so it needs forYou() first, or the !! fails.
        val request = Request.Builder().url(driver.backend.url + "tracking/classes/stop").header("Authorization", repository.auth.token!!).post(body).build()
        // use closes the response; any status other than 2xx fails the test.
        OkHttpClient().newCall(request).execute().use { assertTrue(it.isSuccessful) }
    }

    private fun assertShown(id: String) {
        // Polls for up to 30 s, settling 300 ms per turn, because these cards show only after
        // their data arrives; the final assert puts the screen in its message.
        val end = System.currentTimeMillis() + 30000
        while (driver.find(id)?.isShown != true && System.currentTimeMillis() < end) driver.settle(300)
        assertTrue("$id in\n${driver.screen()}", driver.find(id)?.isShown == true)
    }

    /**
     * Sets the box directly instead of tapping it; the cast fails if the view is not a CheckBox.
     */
    private fun check(id: String) { (driver.find(id) as CheckBox).isChecked = true }

    /**
     * Reads enrollment from the server, and gives null when the response has no body.
     */
    private fun disneyEnrolled() = runBlocking { repository.program.getProgram("program-disney").body()?.attributes?.isEnrolled }

    @Test
    fun disneyChallengeJoinProgressAndShare() {
        forYou()
        driver.tap("startChallenge")
        // the terms must be accepted first
        driver.tap("startDisneyChallenge")
        // Without the terms the start is refused and nothing is enrolled; OK then closes the
        // message.
        assertEquals(false, disneyEnrolled())
        driver.tap("OK")
        check("disneyTermsCheckbox")
        driver.tap("startDisneyChallenge")
        assertEquals(true, disneyEnrolled())
        assertShown("showChallenge")
        // joined: the sheet says the challenge is on, without the terms
        driver.tap("showChallenge")
        driver.assertShows("Your challenge is on")
        assertNull(driver.find("disneyTermsCheckbox"))
        driver.tap("closeButton")

        // Three classes watched, then a tab switch reloads For You so that the completed challenge
        // can offer sharing.
        listOf("class-dance-party-01", "class-dance-latin-01", "class-stretch-relax-01").forEach { watched(it) }
        driver.tap("home_tab_explore")
        driver.tap("home_tab_for_you")
        driver.tap("shareChallenge")
        driver.assertShows("I completed the Disney challenge!")
        driver.tap("shareButton")
        // Sharing opens the system chooser as the next started activity.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(driver.activity).nextStartedActivity?.action)
    }

    @Test
    fun disneyProgramStartsAfterTheConsentQuestion() {
        forYou()
        driver.tap("home_tab_explore")
        driver.tap("programsMacrocategoriesCard")
        driver.tap("Disney Magic Moves")
        driver.assertShows("Send me news and offers from the partner")
        // without the partner consent the app asks first
        driver.tap("startDisneyProgram")
        assertEquals(false, disneyEnrolled())
        driver.tap("Start anyway")
        // After Start anyway the program page opens enrolled, with 0 of its 3 classes done.
        driver.assertShows("[settings] Settings", "Dance party", "Classes 0/3")
        assertEquals(true, disneyEnrolled())
    }

    @Test
    fun xmasBadgeShowsItsProgressAndTheEarnedBadge() {
        forYou()
        assertShown("showBadgeInfo")
        driver.tap("showBadgeInfo")
        // the badge the user has earned, offered for sharing
        driver.assertShows("Primo allenamento")
    }

    @Test
    fun xmasContestJoinDetailTicketByShareAndLatestTickets() {
        forYou()
        driver.tap("xmasContestButton")
        driver.assertShows("Tappetino yoga")
        check("xmasTermsCheckbox")
        driver.tap("startXmasContestButton")
        val contest = runBlocking { repository.user.getContest("contest-xmas-it").body() }
        assertEquals(true, contest?.attributes?.joined)
        // Joining grants exactly one ticket.
        assertEquals(1, contest?.relationships?.tickets?.size)

        // joined: the card opens the detail with the joining ticket
        driver.tap("xmasContestButton")
        driver.assertShows("[ticketEarnedContest] 1")
        driver.tap("share")
        driver.assertShows("Instagram stories")
        driver.back()
        // Sharing earns a second ticket, which shows after coming back from the share sheet.
        driver.assertShows("[ticketEarnedContest] 2")
        // one ticket a day for sharing
        val again = runBlocking { repository.user.gainTicket("contest-xmas-it", XmasContestGetTicketRequest("contest_shared")) }
        // A second share ticket on the same day is refused with 409.
        assertEquals(409, again.code())

        // back on For You: the tickets not seen yet
        driver.back()
        driver.assertShows("Nuovo biglietto")
        // Once the new tickets have been shown, the latest-tickets list on the server is empty.
        assertEquals(0, runBlocking { repository.user.getLatestTickets("contest-xmas-it").body()?.data?.size })
    }

    @Test
    fun xmasContestNeedsTheTermsAndShowsOnTheClassDetail() {
        forYou()
        driver.tap("xmasContestButton")
        driver.tap("startXmasContestButton")
        // Without the terms the contest is not joined.
        assertEquals(false, runBlocking { repository.user.getContest("contest-xmas-it").body()?.attributes?.joined })
        driver.tap("OK")
        driver.tap("closeButton")
        // the class detail offers the contest while it runs
        driver.tap("home_tab_explore")
        driver.tap("Yoga flow del mattino")
        assertShown("xmasContestBanner")
        driver.tap("xmasContestBanner")
        driver.assertShows("Tappetino yoga")
    }

    @Test
    fun yearInReviewStoriesFromTheWhatsNewSheet() {
        yearInReview = true
        forYou()
        // two classes this year are not enough for a review
        assertFalse(driver.screen().contains("Your year in review"))
        watched("class-pilates-core-01")
        driver.tap("home_tab_explore")
        driver.tap("home_tab_for_you")
        driver.tap("actionButton")
        driver.assertShows("Il tuo anno", "85 minuti")
        // the pages move on by themselves (15 s each)
        driver.settle(7000)
        driver.assertShows("Per il nuovo anno", "Open program")
        driver.tap("Open program")
        driver.assertShows("[enrollProgram]")
    }
}
