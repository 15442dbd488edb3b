/*
 * Plays live and replay classes end to end on Robolectric and checks what the app reports to the
 * backend: people training now, completed workouts, history entries, chat messages and reactions,
 * stretching suggestions and feedback. The app is driven through Driver. Results are read back
 * both through the app's Repository and by raw OkHttp calls to driver.backend.url that carry the
 * stored token. Every test begins with start(), which logs in, launches and then marks the stored
 * user live-active. watch() and playDownloaded() then open a player, and quit() leaves it through
 * its confirm dialog.
 */
package it.bradatix.buddyfit

import android.os.Looper

import androidx.core.os.bundleOf

import com.google.android.exoplayer2.ui.PlayerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.navigation.streaming.LiveStreamingActivity
import it.bradatix.buddyfit.navigation.streaming.ReplayStreamingActivity
import it.bradatix.buddyfit.start.Driver

import kotlinx.coroutines.runBlocking

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class StreamingTest {
    private val driver = Driver()
    /**
     * Lazy, so the Repository is built on first use inside a test method rather than when JUnit
     * constructs the test instance.
     */
    private val repository by lazy { Repository(RuntimeEnvironment.getApplication()) }
    /**
     * A bare client: call() adds the Authorization header to each request itself.
     */
    private val http = OkHttpClient()

    @After
    fun tearDown() = driver.close()

    private val live = "class-total-body-01"
    private val replay = "class-hiit-burn-01"

    /** Logged in as the demo user, made premium by code (the stand-in never sells a plan). */
    private fun start(): Driver {
        repository.logInDemo()
        driver.launch()
        // Only the locally stored user changes, and only after launch. With no stored user, user
        // stays null; with no attributes, nothing changes.
        repository.user.user = repository.user.user?.apply { attributes?.isLiveActive = true }
        return driver
    }

    /** The class detail, then its main button (join the live / watch the replay). */
    private fun watch(id: String, isReplay: Boolean) {
        // Goes straight to the class page by action id, with the id and replay flag as arguments,
        // and skips the lists. settle lets the page load before its main button is tapped.
        driver.nav.navigate(R.id.action_to_workoutFragment, bundleOf("id" to id, "is_replay" to isReplay))
        driver.settle()
        driver.tap("button")
        // A longer settle than the default, so the streaming activity can open and make its first
        // calls before the test inspects it.
        driver.settle(2500)
    }

    private fun quit() {
        driver.back()
        // Back from the player first asks for confirmation. Asserting on the dialog text makes a
        // missing dialog fail here rather than at the tap on quit.
        assertTrue(driver.screen(), driver.screen().contains("Leave the class?"))
        driver.tap("quit")
    }

    private fun call(method: String, path: String, body: String? = null): JsonObject {
        // path is appended to the base URL, so every caller passes it without a leading slash.
        // orEmpty sends an empty Authorization value when no token is stored.
        val rq = Request.Builder().url(driver.backend.url + path).header("Authorization", repository.auth.token.orEmpty())
            .method(method, body?.toRequestBody("application/json".toMediaType())).build()
        // OkHttp doesn't throw on a 4xx or 5xx reply, so an error body is parsed and returned like
        // any other. use closes the response. body!! or asJsonObject throw if there is no body or
        // it isn't a JSON object.
        return http.newCall(rq).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
    }

    /** Another member of the class chat: a second account, by its id. */
    private fun otherMember(): String =
        call("POST", "auth/register", """{"email":"anna@example.com","password":"secret1","fullName":"Anna Rossi"}""")
            .getAsJsonObject("data").getAsJsonObject("user").get("_id").asString

    /**
     * Both counts go through the app's own network layer. A missing body gives 0 completed
     * workouts here, but null from trainingNow, so an assertEquals(1, ...) on it then fails.
     */
    private fun completed() = runBlocking { repository.level.getHistoryCount().body()?.completedWorkouts ?: 0 }
    private fun trainingNow() = runBlocking { repository.forYou.getCurrentUserCount().body()?.currentUsersCount }

    @Test
    fun liveClassIsTrackedFromStartToStop() {
        start()
        // Taken before the class, so the check after quitting is relative to whatever history the
        // demo account already has.
        val before = completed()
        watch(live, false)
        assertTrue(driver.activity is LiveStreamingActivity)
        val screen = driver.screen()
        assertTrue(screen, screen.contains("Total body live"))
        // Right after joining, the user must already count as training now.
        assertEquals(1, trainingNow())
        // the heartbeat every 30 s keeps the session open
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        // idleFor advances Robolectric's clock by 31 s and runs the tasks due in that time, so a
        // 30 s periodic task runs once. settle then lets its network result land.
        driver.settle()
        assertEquals(1, trainingNow())

        quit()
        assertFalse(driver.activity is LiveStreamingActivity)
        // Exactly one more completed workout after quitting, and nobody is training any more.
        assertEquals(before + 1, completed())
        assertEquals(0, trainingNow())
    }

    @Test
    fun replayIsTrackedAsAReplay() {
        start()
        watch(replay, true)
        assertTrue(driver.activity is ReplayStreamingActivity)
        assertTrue(driver.screen(), driver.screen().contains("HIIT Burn"))
        quit()
        assertFalse(driver.activity is ReplayStreamingActivity)
        // Today's UTC date is used as both since and until, so only today's history entries come
        // back.
        val today = java.time.LocalDate.now(java.time.ZoneOffset.UTC).toString()
        val day = call("GET", "level/history?since=$today&until=$today").getAsJsonArray("workoutsHistory")[0].asJsonObject
        // single fails if the replay appears zero times, or more than once, among today's classes.
        val watched = day.getAsJsonArray("classes").map { it.asJsonObject }.single { it.get("_id").asString == replay }
        assertTrue(watched.get("isReplay").asBoolean)
    }

    /** As the For You card of the downloaded classes plays the replay (goToStreaming, StreamType.Offline). */
    private fun playDownloaded(id: String = replay): File {
        val file = File(RuntimeEnvironment.getApplication().filesDir, "offline.wav").apply { writeBytes(ByteArray(64)) }
        driver.nav.navigate(R.id.action_to_replayStreamingActivity, bundleOf("id" to id, "video_uri" to "file://${file.path}"))
        driver.settle(2500)
        return file
    }

    /**
     * The class played on for [time]: the player's start goes back by it. The player reads the JVM's own
     * clock, which Robolectric's clock doesn't move.
     */
    private fun play(time: Duration) {
        // Reflection on whichever activity is current. getDeclaredField throws
        // NoSuchFieldException if that activity doesn't declare startStreamingDate, so play must
        // come before quit.
        val start = driver.activity.javaClass.getDeclaredField("startStreamingDate").apply { isAccessible = true }
        // Shifts the start back by time. With 570 s the player computes 9.5 minutes watched; with
        // 11 minutes it computes 11.
        start.set(driver.activity, java.util.Date((start.get(driver.activity) as java.util.Date).time - time.toMillis()))
    }

    @Test
    fun downloadPlaysFromTheLocalFile() {
        start()
        val file = playDownloaded()
        assertTrue(driver.activity is ReplayStreamingActivity)
        assertTrue(driver.screen(), driver.screen().contains("HIIT Burn"))
        // Each !! throws if the view or its player is missing, failing the test before the assert.
        val player = driver.activity.findViewById<PlayerView>(R.id.replayPlayer)!!.player!!
        // The media item must point at the local file, not at a streamed URL.
        assertEquals("file://${file.path}", player.currentMediaItem?.playbackProperties?.uri.toString())
    }

    @Test
    fun chatReadSendCountAndDelete() {
        start()
        // Registered and posted before watch, so the messages are already in the channel when the
        // player opens.
        val anna = otherMember()
        // it runs 0 and 1, so the messages end in " 0" and " 1".
        repeat(2) { call("POST", "chat/$live/messages?uuid=$anna", """{"message":"Ciao da Anna $it"}""") }
        watch(live, false)
        var screen = driver.screen()
        // The later of the two must be on screen.
        assertTrue(screen, screen.contains("Ciao da Anna 1"))
        // two unread messages of others when joining
        assertTrue(screen, screen.contains("[streamingMessageCount] 2"))

        driver.type("text", "Forza ragazzi!")
        driver.tap("send")
        driver.settle(3000)
        assertTrue(driver.screen(), driver.screen().contains("Forza ragazzi!"))
        // last() takes the newest message in the channel as the one just sent. Its timeToken is
        // reused below to delete it.
        val mine = call("GET", "chat/$live/messages?uuid=user-demo-0001").getAsJsonArray("data").map { it.asJsonObject }.last()
        assertEquals("Forza ragazzi!", mine.get("message").asString)

        // new messages read in portrait mark everything read; two in one poll both show
        repeat(2) { call("POST", "chat/$live/messages?uuid=$anna", """{"message":"Brava $it!"}""") }
        driver.settle(3000)
        // assertShows waits up to 30 s until both texts are on screen.
        driver.assertShows("Brava 0!", "Brava 1!")
        // The unread badge's label must be gone entirely, not just show 0.
        assertFalse(driver.screen(), driver.screen().contains("[streamingMessageCount]"))
        // The user's read mark must now be past both new messages of the other member.
        assertEquals(0, call("GET", "chat/$live/unread?uuid=user-demo-0001").get("count").asInt)

        // deleted on the chat service (by its author), it goes from the list
        call("DELETE", "chat/$live/messages/${mine.get("timeToken").asLong}?uuid=user-demo-0001")
        // Deleted through the chat API by its timeToken. After the wait, the app's list must have
        // dropped it.
        driver.settle(3000)
        assertFalse(driver.screen(), driver.screen().contains("Forza ragazzi!"))
    }

    @Test
    fun reactionsAreSentAndCounted() {
        start()
        // The other member's reaction at index 3 shows on screen as reactionCount4, so screen
        // numbers are the index plus one.
        call("POST", "chat/$live/reactions?uuid=${otherMember()}", """{"icon":"🔥","index":3}""")
        watch(live, false)
        assertTrue(driver.screen(), driver.screen().contains("[reactionCount4] 1"))
        driver.tap("reaction4")
        driver.settle(3000)
        assertTrue(driver.screen(), driver.screen().contains("[reactionCount4] 2"))
        // Two stored reactions, both index 3: the other member's and the one from tapping
        // reaction4.
        assertEquals(listOf(3, 3), call("GET", "chat/$live/reactions?uuid=user-demo-0001").getAsJsonArray("data").map { it.asJsonObject.get("index").asInt })
    }

    @Test
    fun withoutACastDeviceTheClassPlaysOnThePhone() {
        start()
        watch(live, false)
        // the cast button shows only when a device is around
        assertEquals(null, driver.find("streamingVideoCast"))
        // With no cast button, the phone's own player view must be there.
        assertTrue(driver.find("streamingPlayer") is PlayerView)
        // A null isCast counts as not casting.
        assertEquals(false, (driver.activity as LiveStreamingActivity).model.isCast.value ?: false)
    }

    @Test
    fun aHardClassLeavesStretchingSuggestionsThatItsPageOpensOnce() {
        start()
        // past 30% of the 30-minute HIIT class, under 10 minutes: stretching, no feedback
        watch(replay, true)
        // 570 s is 9.5 minutes: past 30% of 30 minutes (540 s) but under 10 minutes (600 s).
        play(Duration.ofSeconds(570))
        quit()
        // The backend's first suggestion must be the one named on screen.
        val first = call("GET", "classes/$replay/suggested-stretching").getAsJsonArray("data")[0].asJsonObject
        driver.assertShows("Stretch after your class", first.getAsJsonObject("attributes").get("name").asString)
        driver.tap("showMore")
        driver.assertShows("[title] HIIT Burn")
        // After its page opens, the stored stretching suggestion is gone, so it is offered only
        // once. No feedback request is pending either.
        assertEquals(null, repository.preferences.getWorkoutIdForSuggestedStretching())
        assertEquals(null, repository.preferences.getShowFeedbackForWorkout())
    }

    @Test
    fun closingAShortReplayAsksNoFeedbackAndALongOneDoes() {
        start()
        // what reaches the thread's handler (an app's crash on a device)
        val crashes = mutableListOf<Throwable>()
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        // Records whatever reaches this thread's handler instead of letting it end the run. The
        // finally puts the old handler back even when an assert fails.
        thread.setUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            watch(replay, true)
            quit()
            // under 10 minutes: back on the class, no feedback asked
            assertTrue(driver.screen(), driver.screen().contains("[title] HIIT Burn"))
            assertEquals(null, repository.preferences.getShowFeedbackForWorkout())

            // a 45-minute yoga class played past 10 minutes (under 30%, no stretching) from its download on home
            // (its what's new sheet closed); its page then asks once
            val yoga = "class-yoga-flow-01"
            // Back from the class page to home, then close home's what's new sheet before playing
            // the download.
            driver.back()
            driver.tap("closeButton")
            playDownloaded(yoga)
            // 11 minutes is past 10, and under 30% of the 45-minute class (13.5 minutes).
            play(Duration.ofMinutes(11))
            quit()
            // Reopening the class page is what must bring up the feedback question.
            driver.nav.navigate(R.id.action_to_workoutFragment, bundleOf("id" to yoga, "is_replay" to true))
            driver.settle()
            driver.assertShows("How was the class?")
            // A rating of 4 typed into the rate field must bring up the 'What did you like?'
            // choices.
            driver.type("rate", "4")
            assertTrue(driver.screen(), driver.screen().contains("What did you like?"))
            driver.tap("Trainer")
            driver.tap("Send feedback")
            // four stars: the app review sheet, once
            assertTrue(driver.screen(), driver.screen().contains("Enjoying BuddyFit?"))
            // The review sheet is recorded as shown in core, so it is offered only once.
            assertTrue(repository.core.appReview)
            driver.tap("Not now")
            driver.assertShows("[title] Yoga flow del mattino")
            val today = java.time.LocalDate.now(java.time.ZoneOffset.UTC).toString()
            val day = call("GET", "level/history?since=$today&until=$today").getAsJsonArray("workoutsHistory")[0].asJsonObject
            // The four stars sent with the feedback must be on today's history entry for the yoga
            // class.
            assertEquals(4, day.getAsJsonArray("classes").map { it.asJsonObject }.single { it.get("_id").asString == yoga }.get("ratingStars").asInt)
            // the page's contest banner answered after the page had gone on: no crash
            assertEquals(emptyList<Throwable>(), crashes)
        } finally {
            // Restored whatever happened in the try, so later tests on this thread keep the usual
            // handler.
            thread.uncaughtExceptionHandler = handler
        }
    }
}
