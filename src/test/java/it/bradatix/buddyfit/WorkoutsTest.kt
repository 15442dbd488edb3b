/*
 * Exercises the workouts screens on Robolectric. It covers the class hub with its filters and
 * category sections, the live calendar, search, a class page for an unpaid and a premium user,
 * following, booking, replay reminders and downloads. Each test logs the demo account in and
 * launches through loggedIn(). It then jumps to a screen with open(), which navigates by action id
 * and settles. Results are checked on the screen's text, on what the repository reads back from
 * the backend and, for a download, on the file the download util reports.
 */
package it.bradatix.buddyfit

import android.view.ViewGroup
import android.widget.TextView

import androidx.core.os.bundleOf


import org.robolectric.RuntimeEnvironment

import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.navigation.paywall.PaywallBottomSheet
import it.bradatix.buddyfit.navigation.workouts.workout.download.WorkoutDownloadUtil
import it.bradatix.buddyfit.start.Driver
import it.bradatix.buddyfit.utilities.extensions.getCurrentLocale

import kotlinx.coroutines.runBlocking

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class WorkoutsTest {
    private val driver = Driver()
    /**
     * Built on first use inside a test method, not when JUnit constructs the instance.
     */
    private val repository by lazy { Repository(RuntimeEnvironment.getApplication()) }

    @After
    fun tearDown() = driver.close()

    private fun loggedIn(): Driver {
        repository.logInDemo()
        // Returns the Driver that launch() gives back, though the tests here don't use it.
        return driver.launch()
    }

    /** The entries of the Explore tab (its macro categories) open the hub and the live calendar. */
    private fun open(action: Int, args: android.os.Bundle? = null) {
        driver.nav.navigate(action, args)
        driver.settle()
    }

    @Test
    fun hubShowsTheBackendClassesAndFiltersThem() {
        loggedIn()
        open(R.id.action_to_workoutsFragment)
        var screen = driver.screen().lowercase()
        // The screen text was lowercased, so class names match whatever their capitalisation.
        assertTrue(screen, screen.contains("hiit burn") && screen.contains("yoga flow del mattino"))
        // the class cards' flag
        assertTrue(screen, screen.contains("[flag] 🇮🇹"))

        driver.tap("filterButton")
        // The 45-60 minute filter must keep the yoga class and drop HIIT. The filter button then
        // reads "1 filter".
        driver.tap("Long (45-60 min)")
        driver.tap("saveFilters")
        screen = driver.screen().lowercase()
        assertTrue(screen, screen.contains("yoga flow del mattino"))
        assertFalse(screen, screen.contains("hiit burn"))
        assertTrue(screen, screen.contains("[filterbutton] 1 filter"))
    }

    @Test
    fun liveCalendarShowsTheDayAndFiltersByCategory() {
        loggedIn()
        open(R.id.action_to_workoutsCalendarFragment)
        // today's classes first, then the day is chosen; the seed's next class starts 20 minutes
        // from now, so it is today's (and says so) unless the test runs in a day's last 20 minutes
        driver.assertShows("[className]")
        // 'Today • ' is checked only when now plus 20 minutes still falls on today's local date.
        if (java.time.LocalDateTime.now().plusMinutes(20).toLocalDate() == java.time.LocalDate.now()) driver.assertShows("Today • ")
        // tomorrow's classes have fixed times in the seed, unlike those relative to now
        driver.tap(java.time.LocalDate.now().plusDays(1).dayOfMonth.toString())
        driver.assertShows("Power yoga", "Tabata")

        // The filter button is tapped twice: once to open the categories and, after Yoga is
        // picked, once more to apply and close.
        driver.tap("filterButton")
        driver.tap("Yoga")
        driver.tap("filterButton")
        val screen = driver.screen()
        assertTrue(screen, screen.contains("Power yoga"))
        assertFalse(screen, screen.contains("Tabata"))
        // The chosen category is stored in core's live filters by its key.
        assertEquals(listOf("yoga"), repository.core.liveFilters?.categories)
    }

    /** On a phone's screen the hub's sections go on below the first screen, reached by a swipe. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun hubShowsEachCategorySectionWithAndWithoutAFilter() {
        loggedIn()
        open(R.id.action_to_workoutsFragment)
        // On a 360x640 screen the later sections are only reached by swiping the categories list
        // up.
        driver.swipe("workoutsCategories", "up")
        driver.assertShows("[titleView] Dance", "[titleView] Yoga", "[titleView] HIIT", "[titleView] Pilates", "[titleView] Stretching")
        driver.tap("filterButton")
        driver.tap("Beginner")
        driver.tap("saveFilters")
        driver.swipe("workoutsCategories", "up")
        // With the Beginner filter on, only the Stretching section is asserted to remain.
        driver.assertShows("[titleView] Stretching")
    }

    @Test
    fun aClassThreeDaysAheadShowsItsDateInTheCalendarAndOnItsPage() {
        loggedIn()
        // the class page gives a subscriber the start time
        repository.premium()
        open(R.id.action_to_workoutsCalendarFragment)
        val day = java.time.LocalDate.now().plusDays(3)
        // Formatted in the app's locale, e.g. "16 March" in English, so it matches the date text
        // both screens show.
        val date = day.format(java.time.format.DateTimeFormatter.ofPattern("d MMMM", RuntimeEnvironment.getApplication().getCurrentLocale()))
        driver.assertShows("[className]")
        driver.tap(day.dayOfMonth.toString())
        driver.assertShows("Upper body", date)
        driver.tap("Upper body")
        driver.assertShows("[title] Upper body", date)
    }

    @Test
    fun unpaidUserSeesTheClassAndTheLockedButton() {
        loggedIn()
        open(R.id.action_to_workoutsFragment)
        driver.tap("HIIT Burn")
        val screen = driver.screen()
        assertTrue(screen, screen.contains("[title] HIIT Burn"))
        // For an unpaid user, the main button asks to subscribe.
        assertTrue(screen, screen.contains("[button] Subscribe to join"))
        assertNotNull(driver.find("followClass"))
        // no download for an unpaid user
        assertFalse(screen, screen.contains("Download"))
        driver.tap("button")
        // Searches the children and grandchildren of the activity's fragments for a
        // PaywallBottomSheet. The assert passes only if one was shown.
        assertNotNull(driver.activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments + it.childFragmentManager.fragments.flatMap { f -> f.childFragmentManager.fragments } }
            .firstOrNull { it is PaywallBottomSheet })
    }

    @Test
    fun searchQuickFilterShowsTheClassesOfTheCategory() {
        loggedIn()
        open(R.id.action_to_workoutsFragment)
        driver.tap("searchButton")
        driver.tap("Pilates")
        // The cast fails the test if either list is missing or isn't a ViewGroup.
        val lists = listOf("liveWorkouts", "replayWorkouts").map { driver.find(it) as ViewGroup }
        // Keeps only TextViews whose parent chain reaches one of the two lists. Chips and headers
        // outside them don't count.
        val results = driver.views().filter { generateSequence(it.parent) { p -> p.parent }.any(lists::contains) }.filterIsInstance<TextView>().joinToString { it.text }.lowercase()
        assertTrue(results, results.contains("pilates core") && results.contains("pilates con anello"))
        assertFalse(results, results.contains("hiit burn"))
    }

    @Test
    fun followTheClassAndTheTrainer() {
        loggedIn()
        open(R.id.action_to_workoutFragment, bundleOf("id" to "class-hiit-burn-01", "is_replay" to true))
        driver.tap("followClass")
        // The follow is read back through the repository after the tap.
        assertEquals(true, runBlocking { repository.userClass.getReplayCor("class-hiit-burn-01").body()?.attributes?.isFollowed })

        // From the class page, Profile opens the trainer page.
        driver.tap("Profile")
        assertTrue(driver.screen(), driver.screen().contains("[trainerName] Marco"))
        driver.tap("followTrainer")
        assertTrue(driver.screen(), driver.screen().contains("[followTrainer] Following"))
        assertEquals(true, runBlocking { repository.explore.getTrainer("trainer-marco").body()?.attributes?.trainerUpdates })
    }

    @Test
    fun premiumUserBooksALiveClassAndSetsAReplayReminder() {
        loggedIn()
        repository.premium()
        open(R.id.action_to_workoutFragment, bundleOf("id" to "class-hiit-tabata-01", "is_replay" to false))
        driver.tap("button")
        assertTrue(driver.screen(), driver.screen().contains("[button] Booked"))
        assertEquals(true, runBlocking { repository.userClass.getClassCor("class-hiit-tabata-01").body()?.attributes?.isBooked })
        // A second tap on the booked button cancels the booking.
        driver.tap("button")
        assertEquals(false, runBlocking { repository.userClass.getClassCor("class-hiit-tabata-01").body()?.attributes?.isBooked })

        open(R.id.action_to_workoutFragment, bundleOf("id" to "class-yoga-flow-01", "is_replay" to true))
        assertTrue(driver.screen(), driver.screen().contains("[button] Watch replay"))
        // replayBookedAt is set only once reminderButton confirms the reminder.
        driver.tap("replayBooking")
        driver.tap("reminderButton")
        assertNotNull(runBlocking { repository.userClass.getReplayCor("class-yoga-flow-01").body()?.attributes?.replayBookedAt })
    }

    @Test
    fun premiumUserDownloadsAReplayForOfflineUse() {
        loggedIn()
        repository.premium()
        open(R.id.action_to_workoutFragment, bundleOf("id" to "class-yoga-flow-01", "is_replay" to true))
        driver.tap("downloadClass")
        var waited = 0
        // Checks up to 20 times with a 500 ms settle in between, about 10 s in all. waited++ runs
        // after the download check, so the loop stops as soon as the file is reported.
        while (!WorkoutDownloadUtil.isWorkoutDownloaded("class-yoga-flow-01") && waited++ < 20) driver.settle(500)
        driver.settle()
        // Fails on a null path, a missing file or an empty one.
        assertTrue(WorkoutDownloadUtil.workoutFilePath("class-yoga-flow-01")?.let { java.io.File(it).length() > 0 } == true)
        assertTrue(driver.screen(), driver.screen().contains("[downloadClass] Downloaded"))
    }
}
