/*
 * Drives the running screens under Robolectric against the test backend, then checks both what the
 * screens show and what the backend stores. Each test logs the demo user in through login, and
 * most then open the running hub from Explore. The device's positions are replayed from a system
 * property: giveTrack writes it before launch and tearDown clears it. advance moves the main
 * looper's clock so that the replayed fixes and the timers fire. get and latestRide read the
 * backend straight over HTTP with the session's token, without going through the app.
 */
package it.bradatix.buddyfit

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.navigation.running.RunningUtil
import it.bradatix.buddyfit.start.Driver

import java.time.Duration

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class RunningTest {
    private val driver = Driver()
    /**
     * Built on first use, from the application Robolectric provides for the running test.
     */
    private val repository by lazy { Repository(RuntimeEnvironment.getApplication()) }

    @After
    fun tearDown() {
        // The property is JVM-wide, so it is cleared after each test; otherwise a later test would
        // replay this test's track.
        System.clearProperty("buddyfit.location.track")
        driver.close()
    }

    /** The device's positions: [hold] fixes standing at the start, then one each 0.001° north. */
    private fun giveTrack(points: Int, hold: Int = 6): Double {
        // The hold zeros keep the first fixes at latitude 45.0, then index i gives 45.0 + i ×
        // 0.001 at longitude 9.0; giveTrack(5) gives six standing fixes followed by 45.001 to
        // 45.005, eleven fixes in all.
        val track = (List(hold) { 0 } + (1..points)).map { doubleArrayOf(45.0 + it * 0.001, 9.0) }
        // Written as "lat,lon" pairs joined by semicolons.
        System.setProperty("buddyfit.location.track", track.joinToString(";") { "${it[0]},${it[1]}" })
        // Returns the summed distance between each pair of neighbouring fixes. Standing pairs add
        // 0 and each 0.001° step north adds about 111 m, so giveTrack(5) is about 556 m and
        // giveTrack(0) is 0.
        return track.zipWithNext().sumOf { (a, b) -> FloatArray(1).also { Location.distanceBetween(a[0], a[1], b[0], b[1], it) }[0].toDouble() }
    }

    private fun login(locationAllowed: Boolean = true) {
        repository.logInDemo()
        // Set before launch, so the hub opens without the running onboarding.
        repository.preferences.shouldShowOnboardingRunning = false
        // Granted before launch so that the app finds the permissions already held; with false, a
        // test goes through the permission request instead.
        if (locationAllowed) shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        driver.launch()
    }

    /** The running hub as Explore opens it. */
    private fun openHub(locationAllowed: Boolean = true) {
        login(locationAllowed)
        driver.tap("home_tab_explore")
        driver.tap("runningMacrocategoriesCard")
        // This header marks the hub as open.
        driver.assertShows("Your latest runs")
    }

    /**
     * Throws if the view is missing or is not a TextView.
     */
    private fun text(id: String) = (driver.find(id) as TextView).text.toString()

    /**
     * A blocking GET on the backend's URL plus path, sent with the session token and an empty
     * header when there is none; it throws if the reply has no body or is not a JSON object.
     */
    private fun get(path: String): JsonObject = JsonParser.parseString(OkHttpClient().newCall(
        Request.Builder().url(driver.backend.url + path).header("Authorization", repository.auth.token ?: "").build()
    ).execute().body!!.string()).asJsonObject

    /**
     * The tests treat element 0 of the list as the newest ride.
     */
    private fun latestRide() = get("running/rides").getAsJsonArray("data")[0].asJsonObject.getAsJsonObject("attributes")

    /** The device's clock moves on by exactly this many seconds (the track gives a fix each 5 s). */
    private fun advance(seconds: Int) = repeat(seconds * 10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }

    /** Start on the map, the countdown, then the replayed track runs out. */
    private fun run(start: String = "startFree") {
        driver.tap(start)
        // The default track of 11 fixes at 5 s each takes 55 s, which leaves 35 s of the 90 for
        // the countdown.
        advance(90)
    }

    @Test
    fun theHubListsTheRidesOfTheBackend() {
        openHub()
        // the demo user's ride: 5.2 km in 31 minutes, five days ago
        driver.assertShows("5.2", "31:00", "Tap a run to share it", java.time.LocalDate.now(java.time.ZoneOffset.UTC).minusDays(5).toString().replace("-", "/"))
    }

    @Test
    fun aRideCardReusedWhileScrollingShowsTheTimeUnitOfItsOwnRide() {
        login()
        // an hour-long ride yesterday, then four of half an hour before the demo user's
        for ((daysAgo, seconds) in listOf(1 to 4000) + (6..9).map { it to 1800 }) {
            val body = """{"distance":6000,"duration":$seconds,"rideDate":"${java.time.LocalDate.now(java.time.ZoneOffset.UTC).minusDays(daysAgo.toLong())}"}"""
            // Posted straight to the backend before the hub is opened, so the hub's first fetch
            // lists them; close releases the response.
            OkHttpClient().newCall(Request.Builder().url(driver.backend.url + "running/rides").header("Authorization", repository.auth.token!!)
                .post(body.toRequestBody("application/json".toMediaType())).build()).execute().close()
        }
        driver.tap("home_tab_explore")
        driver.tap("runningMacrocategoriesCard")
        driver.assertShows("Your latest runs")
        val rides = driver.find("runsRv") as RecyclerView
        // Each scroll moves one card width, so cards leave the screen and their views get reused
        // for other rides.
        repeat(6) {
            rides.scrollBy(rides.getChildAt(0).width, 0)
            driver.settle(300)
            rides.children.forEach { card ->
                val hours = card.findViewById<TextView>(R.id.min).text.count { it == ':' } == 2
                assertEquals(if (hours) "h" else "min", card.findViewById<TextView>(R.id.timeLabel).text.toString())
            }
        }
    }

    @Test
    fun aRunIsTrackedFromReplayedPositionsAndSavedAsARideWithItsMap() {
        val meters = giveTrack(5)
        openHub()
        driver.tap("startRun")
        run()
        // The screen must show the track's distance exactly as the app formats it.
        assertEquals(RunningUtil.getFormattedDistance(meters), text("mainInfoValue"))
        driver.tap("pauseButton")
        driver.hold("stopButton")
        // Gives the save and the map upload time to reach the backend.
        driver.settle(3000)
        // saved: the backend keeps the distance, the time and the map picture uploaded for it
        val ride = latestRide()
        // Within half a metre of the distance giveTrack computed.
        assertEquals(meters, ride.get("distance").asDouble, 0.5)
        // The screen's time is the backend's duration with a leading "00:" removed.
        assertEquals(text("min"), ride.get("duration").asString.removePrefix("00:"))
        val map = ride.get("ridePictureUrl").asString
        // The map picture must be fetchable with a plain GET, without a token.
        assertEquals(200, OkHttpClient().newCall(Request.Builder().url(map).build()).execute().code)
        // and the share card shows the run
        assertEquals(RunningUtil.getFormattedDistance(meters), text("km"))
        // in whole hundredths of a kilometre: 1,150 m is 1.15, not a hundredth less
        assertEquals("1.15", RunningUtil.getFormattedDistance(1150.0))
    }

    @Test
    fun aPauseLeavesOutTheWayWalkedMeanwhile() {
        val meters = giveTrack(8, hold = 3)
        openHub()
        driver.tap("startRun")
        driver.tap("startFree")
        // Steps one fix (5 s) at a time until the first distance shows, so the pause comes early
        // in the track.
        while (text("mainInfoValue") == "0.0") advance(5)
        driver.tap("pauseButton")
        val atPause = text("mainInfoValue")
        // the track runs out while paused, then the run goes on standing at its end
        advance(60)
        driver.tap("playButton")
        advance(20)
        // After resuming, the position stays at the track's end, so the distance must not move
        // from its paused value.
        assertEquals(atPause, text("mainInfoValue"))
        // At least 200 m of the about 889 m track were walked during the pause and left out.
        assertTrue(atPause.toDouble() * 1000 < meters - 200)
    }

    @Test
    fun aRunUnder100MetersIsNotSaved() {
        // Six fixes all at the start: 0 m.
        giveTrack(0)
        openHub()
        driver.tap("startRun")
        run()
        driver.tap("pauseButton")
        driver.hold("stopButton")
        driver.settle()
        driver.assertShows("Run too short")
        driver.tap("Quit")
        driver.assertShows("Your latest runs")
        // Nothing new was saved: the newest ride is still the demo user's 5,200 m one.
        assertEquals(5200.0, latestRide().get("distance").asDouble, 0.1)
    }

    @Test
    fun aDistanceGoalIsSetAndReached() {
        giveTrack(5)
        openHub()
        driver.tap("setGoalCard")
        driver.tap("setDistanceGoal")
        // no value picked yet: the button does nothing
        driver.tap("setGoalButton")
        driver.assertShows("How far do you want to go?")
        // a flick on the wheel of tens of metres turns it to a goal
        driver.swipe("secondWheel", "up")
        val goal = text("goalPlaceholder")
        // The placeholder reads whole kilometres, then hundredths. A flick moves only the second
        // part, so the text starts "00." and must not be all zero.
        assertTrue(goal, goal.startsWith("00.") && goal != "00.00")
        driver.tap("setGoalButton")
        driver.assertShows("Distance goal")
        run("startWithGoal")
        // The replayed track of about 556 m must reach the picked goal for this label to show.
        assertEquals(View.VISIBLE, driver.find("goalCompletedLabel")?.visibility)
    }

    @Test
    fun onboardingLeadsToTheRunReminderThatTheBackendKeeps() {
        openHub()
        driver.tap("goToOnboarding")
        driver.assertShows("Run with BuddyFit")
        driver.tap("button")
        driver.assertShows("Plan your run and we will remind you")
        driver.tap("planningRun")
        driver.assertShows("Choose when we should remind you")
        // JsonObject.get returns null only when the field is absent, so before the tap the
        // backend's reply has no reminder time at all.
        assertNull(get("running/notification").get("sendNotificationAt"))
        driver.tap("reminderButton")
        assertNotNull(get("running/notification").get("sendNotificationAt"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aRideIsSharedAsAMapCardOrAPhotoCard() {
        openHub()
        driver.tap("5.2")
        driver.assertShows("Instagram stories")
        assertEquals("5.2", text("km"))
        driver.tap("shareButton")
        // The share tap starts a chooser, which the shadow hands back as the next started
        // activity.
        val chooser = shadowOf(driver.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The wrapped intent must carry a stream to share.
        assertNotNull(chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra(Intent.EXTRA_STREAM))
        // a photo from the gallery makes the photo card
        driver.tap("sourcePhoto")
        driver.tap("gallery")
        driver.pick()
        assertEquals(View.VISIBLE, driver.find("runPhotoCard")?.visibility)
        // Once the photo card shows, the map card is gone from the screen.
        assertNull(driver.find("runMapCard"))
    }

    @Test
    fun theForYouPlanOpensItsRideOnTheMapWithItsGoal() {
        login()
        driver.tap("Corsa 3 km")
        // The plan from home opens the run with its 3 km distance goal already set.
        driver.assertShows("Distance goal", "3.0")
    }

    @Test
    fun locationDeniedIsAskedForAgainAndAllowed() {
        openHub(locationAllowed = false)
        driver.tap("startRun")
        driver.answerPermissions(false)
        // After the first refusal, "Ok" asks again, and this time the permission is allowed.
        driver.tap("Ok")
        driver.answerPermissions(true)
        assertNull(driver.find("Location permission needed"))
    }

    @Test
    fun withoutLocationPermissionTheRunCannotStart() {
        openHub(locationAllowed = false)
        driver.tap("startRun")
        driver.answerPermissions(false)
        driver.assertShows("Location permission needed")
        // text buttons on the dialog's dark ground, where their tinted words read (no filled orange behind them)
        listOf("dialog_two_choices_positive", "dialog_two_choices_negative").forEach {
            val button = driver.find(it) as MaterialButton
            // The background tint for the button's current state must have alpha 0, so nothing is
            // filled behind the words.
            assertEquals(0, Color.alpha(button.backgroundTintList!!.getColorForState(button.drawableState, 0)))
        }
        driver.tap("Not now")
        driver.assertShows("Your latest runs")
    }
}
