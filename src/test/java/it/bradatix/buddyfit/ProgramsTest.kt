package it.bradatix.buddyfit

import android.widget.Button

import com.google.android.material.tabs.TabLayout

import org.robolectric.RuntimeEnvironment

import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.models.requests.ProgramFeedbackRequest
import it.bradatix.buddyfit.models.requests.ProgramJoinContestRequest
import it.bradatix.buddyfit.models.running.requests.RunningRideRequest
import it.bradatix.buddyfit.start.Driver
import it.bradatix.buddyfit.utilities.DateUtil
import java.util.Date

import kotlinx.coroutines.runBlocking

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class ProgramsTest {
    private val driver = Driver()
    private val repository by lazy { Repository(RuntimeEnvironment.getApplication()) }

    @After
    fun tearDown() = driver.close()

    /** Logs the demo user in, starts the app and opens Explore > Programs. */
    private fun programs() {
        repository.logInDemo()
        driver.launch()
        driver.tap("home_tab_explore")
        driver.assertShows("Search workouts")
        driver.tap("programsMacrocategoriesCard")
        driver.assertShows("Per iniziare", "Start 21")
    }

    private fun enrolled(id: String) = runBlocking { repository.program.getProgram(id).body()?.attributes?.isEnrolled }

    /** Enrols from the detail: the presentation video (it moves on by itself when it can't play here), then the classes. */
    private fun enrol() {
        driver.assertShows("[programInfo]")
        driver.tap("enrollProgram")
        driver.find("continueButton")?.let { driver.tap("continueButton") }
        driver.assertShows("[settings] Settings")
    }

    private fun startClassButtons() = driver.views().count { it is Button && it.text.toString() == "Start class" }

    @Test
    fun listShowsCategoriesThenTheJoinedProgram() {
        programs()
        driver.assertShows("Intensità", "HIIT Power", "Mente e corpo", "3 weeks · 6 classes")
        assertFalse(driver.screen().contains("Your programs"))

        driver.tap("Start 21")
        enrol()
        // the program's walk, done on the day of enrolment and posted as the app posts a ride (its day)
        runBlocking { repository.running.createRide(RunningRideRequest(DateUtil.dateUTCToDateString(Date()), 3100f, 2400, "00:12:54", null, null, true, "walk", "ride-walk-3k")) }
        driver.back()
        // joined: in its own section, no longer among the categories' programs
        driver.assertShows("Your programs", "Start 21", "Week 1 of 3", "Classes 1/6")
    }

    @Test
    fun detailWithReviewsThenEnrolThroughThePresentationVideo() {
        programs()
        driver.tap("Start 21")
        driver.assertShows("Tre settimane per prendere il ritmo.", "Costanza · Energia", "Yoga flow del mattino", "Camminata 3 km",
            "Reviews", "Chiara", "Perfetto per ricominciare!", "[enrollProgram] Start program")

        enrol()
        assertEquals(true, enrolled("program-start-21"))
        driver.assertShows("Start 21", "0% done", "Week 1 of 3", "Classes 0/6", "Pilates core", "Respira e rilassati")
    }

    /** On a phone's screen the program's walk comes after its first classes, reached by a swipe. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aProgramWalkOpensTheTrackerOnTheWalkTabBeforeAndAfterEnrolling() {
        programs()
        driver.tap("Start 21")
        driver.swipe("programClassesRv", "up")
        driver.tap("Camminata 3 km")
        assertEquals(1, (driver.find("sessionModeTabLayout") as TabLayout).selectedTabPosition)
        driver.back()
        enrol()
        driver.swipe("programClassesRv", "up")
        driver.tap("Camminata 3 km")
        assertEquals(1, (driver.find("sessionModeTabLayout") as TabLayout).selectedTabPosition)
    }

    @Test
    fun mixedProgramEnrolsThroughItsOwnCall() {
        programs()
        driver.tap("Mente e corpo")
        enrol()
        driver.assertShows("Classes 0/4", "Listen now")
        assertEquals(true, enrolled("program-mind-body"))
        // the single-program call refuses a mixed one's counterpart: enroll-mixed on a plain program
        val plain = runBlocking { repository.program.enrollMixedProgram("program-start-21") }
        assertEquals(400, plain.code())
    }

    @Test
    fun premiumClassesStayBehindThePaywall() {
        programs()
        driver.tap("Mente e corpo")
        enrol()
        driver.assertShows("Yoga flow del mattino")
        // unpaid: no start button on the classes; the class opens its locked detail
        assertEquals(0, startClassButtons())
        driver.tap("Yoga flow del mattino")
        driver.assertShows("Subscribe to join")
        driver.back()

        repository.premium()
        driver.back()
        driver.tap("Mente e corpo")
        driver.assertShows("Yoga flow del mattino")
        assertEquals(2, startClassButtons())
    }

    @Test
    fun settingsSheetQuitsWithAReason() {
        programs()
        driver.tap("Start 21")
        enrol()
        driver.tap("settings")
        driver.assertShows("Share program", "Quit program")
        assertFalse(driver.find("completeProgram")?.isShown == true)
        driver.tap("quitProgram")
        driver.tap("quit")
        driver.assertShows("Why are you leaving?")
        driver.tap("I don't have time")
        assertEquals(false, enrolled("program-start-21"))
        // back on the list, which no longer shows it as joined
        driver.assertShows("Per iniziare")
        assertFalse(driver.screen().contains("Your programs"))
    }

    @Test
    fun otherReasonAsksForTextAndFeedbackNeedsALeftProgram() {
        programs()
        driver.tap("HIIT Power")
        // a program starting in a week is booked
        driver.assertShows("[enrollProgram] Book your spot", "Starts on")
        assertFalse(driver.screen().contains("Reviews"))
        enrol()
        driver.tap("settings")
        driver.tap("quitProgram")
        driver.tap("quit")
        driver.tap("Other")
        driver.type("feedback_edittext", "Troppo intenso")
        driver.tap("send")
        assertEquals(false, enrolled("program-hiit-power"))

        // feedback only for a program the user has left
        val never = runBlocking { repository.program.sendProgramFeedback("program-mind-body", ProgramFeedbackRequest("other", "x", 1)) }
        assertEquals(409, never.code())
        val missing = runBlocking { repository.program.enrollProgram("program-none", ProgramJoinContestRequest(false)) }
        assertEquals(404, missing.code())
    }
}
