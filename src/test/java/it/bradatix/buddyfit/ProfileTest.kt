package it.bradatix.buddyfit

import android.graphics.Rect
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.kevalpatel2106.rulerpicker.RulerValuePicker

import it.bradatix.buddyfit.home.profile.trainingHistory.TrainingHistoryAdapter
import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.models.requests.TrackRequest
import it.bradatix.buddyfit.models.running.requests.RunningRideRequest
import it.bradatix.buddyfit.start.Driver

import kotlinx.coroutines.runBlocking

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

import java.time.Instant

/**
 * The Profile tab against the backend stand-in: calendar and training history, badges, weight,
 * mood and reminders, each reached by taps from home as the demo user.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val driver = Driver()
    private lateinit var repository: Repository

    @After
    fun tearDown() = driver.close()

    private fun openProfile(before: () -> Unit = {}) {
        repository = Repository(RuntimeEnvironment.getApplication())
        repository.logInDemo()
        before()
        driver.launch()
        driver.tap("home_tab_profile")
    }

    private fun text(id: String) = (driver.find(id) as TextView).text.toString()

    private fun weights() = runBlocking { repository.level.getWeights().body()?.data.orEmpty().map { it.attributes?.weight } }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun calendarCountsWorkoutsAndHistoryDeletesASwipedRide() {
        // A run and a class of today, so that they are in the month the history opens on.
        openProfile { runBlocking {
            repository.running.createRide(RunningRideRequest(Instant.now().toString(), 3000f, 1200, "00:06:40", null, null, false, "run", null))
            repository.tracking.startStreamingClass(TrackRequest("class-yoga-flow-01", true, false))
            repository.tracking.stopStreamingClass(TrackRequest("class-yoga-flow-01", true, false))
        } }
        assertTrue(driver.screen(), driver.screen().contains("Demo Buddy"))
        assertTrue(text("historyButton"), Regex("\\d+ workouts completed").matches(text("historyButton")))

        driver.tap("historyButton")
        // the month's header: a category's icon and its share of the month's classes
        assertTrue(text("firstCategoryIcon"), text("firstCategoryIcon") in listOf("🧘", "🔥"))
        assertTrue(text("firstCategoryPercent"), text("firstCategoryPercent").removeSuffix("%").toInt() in 1..100)
        val recycler = driver.find("historyRecycler") as RecyclerView
        val adapter = recycler.adapter as TrainingHistoryAdapter
        fun rideRows() = (0 until adapter.itemCount).filter { adapter.getItemViewType(it) == 3 }
        val rideRows = rideRows()
        val ridesBefore = runBlocking { repository.running.getRideHistory().body()?.data.orEmpty().size }
        // The ride row swiped open shows its Delete button, drawn at the list's right end.
        driver.swipe("historyRecycler", "up")
        driver.swipe("historyRecycler", "up")
        driver.swipe("5.2", "left")
        val row = Rect().also { recycler.findViewHolderForAdapterPosition(rideRows.last())!!.itemView.getGlobalVisibleRect(it) }
        driver.tapAt(Rect().also { recycler.getGlobalVisibleRect(it) }.right - 20f, row.exactCenterY())
        val ridesAfter = runBlocking { repository.running.getRideHistory().body()?.data.orEmpty().size }
        assertEquals(ridesBefore - 1, ridesAfter)
        // The history is loaded again from the backend, without the ride.
        assertEquals(rideRows.size - 1, rideRows().size)
    }

    @Test
    fun badgesListAndDetail() {
        openProfile()
        assertTrue(text("badgesOngoing"), text("badgesOngoing").endsWith("badges in progress"))
        driver.tap("badgesSeeAll")
        // Demo user: first class, first run and three weights earned, out of six badges.
        assertEquals("3 of 6 badges earned", text("completedBadges"))
        driver.tap("Prima corsa")
        assertTrue(driver.screen(), driver.screen().contains("Registra la tua prima corsa."))
        assertEquals("Prima corsa", text("badgeName"))
        assertEquals("Share", text("badgeButton"))
    }

    @Test
    fun weightIsAddedEditedAndDeleted() {
        openProfile()
        assertEquals("63.0", text("weightView"))
        // The last weight is from two days ago: the button adds today's.
        driver.tap("button")
        (driver.find("weight_picker_picker") as RulerValuePicker).selectValue(805)
        driver.tap("weight_picker_btn")
        assertEquals(listOf(64.2, 63.5, 63.0, 80.5), weights())
        assertEquals("80.5", text("weightView"))

        driver.tap("Edit weight")
        (driver.find("weight_picker_picker") as RulerValuePicker).selectValue(810)
        driver.tap("weight_picker_btn")
        assertEquals(listOf(64.2, 63.5, 63.0, 81.0), weights())
        assertEquals("81.0", text("weightView"))

        driver.tap("Edit weight")
        driver.tap("weight_picker_delete_btn")
        driver.tap("weight_picker_delete_confirm")
        assertEquals(listOf(64.2, 63.5, 63.0), weights())
        assertEquals("63.0", text("weightView"))
    }

    @Test
    fun unchangedWeightCannotBeSaved() {
        openProfile()
        // A new entry starts from the last weight and can be saved as it is.
        driver.tap("button")
        driver.tap("weight_picker_btn")
        assertEquals(listOf(64.2, 63.5, 63.0, 63.0), weights())
        // Editing it, the stored value is the picked one: nothing to save.
        driver.tap("Edit weight")
        assertFalse(driver.find("weight_picker_btn")!!.isEnabled)
    }

    @Test
    fun moodIsCheckedInAndShownInTheCalendar() {
        openProfile()
        driver.tap("moodButton")
        driver.tap("😌")
        driver.tap("Grato")
        driver.tap("moodSaveButton")
        val moods = runBlocking { repository.mindfulness.getFeelingsHistory().body()?.data.orEmpty().map { it?.mood } }
        assertEquals(listOf("happy", "calm"), moods)
        assertEquals("Edit mood", text("moodButton"))

        // Editing today's check-in changes it instead of adding one.
        driver.tap("moodButton")
        driver.tap("😢")
        driver.tap("moodSaveButton")
        assertEquals(listOf("happy", "sad"), runBlocking { repository.mindfulness.getFeelingsHistory().body()?.data.orEmpty().map { it?.mood } })

        driver.tap("moodCalendarButton")
        assertTrue(text("checkInNumber"), text("checkInNumber").toInt() >= 1)
    }

    @Test
    fun remindersListTheBookedClasses() {
        openProfile()
        driver.tap("reminderButton")
        assertEquals("No reminders", text("title"))
        driver.back()
        val next = runBlocking { repository.userClass.getClassesCor().body()?.data.orEmpty().first()!! }
        runBlocking { repository.userClass.setComingLiveClassBooking(next._id) }
        driver.tap("reminderButton")
        assertEquals("1 class with a reminder", text("title"))
        assertTrue(driver.screen().contains(next.attributes?.name!!))
    }
}
