package it.bradatix.buddyfit

import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment


import org.robolectric.RuntimeEnvironment

import it.bradatix.buddyfit.home.HomeFragment
import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.start.Driver

import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExploreTest {
    private val driver = Driver()

    @After
    fun tearDown() = driver.close()

    /** Logs the demo user in, starts the app and opens the Explore tab. */
    private fun explore() {
        val repository = Repository(RuntimeEnvironment.getApplication())
        repository.logInDemo()
        driver.launch()
        driver.tap("home_tab_explore")
        driver.assertShows("Search workouts")
    }

    private fun home() = (driver.activity.supportFragmentManager.fragments.first() as NavHostFragment)
        .childFragmentManager.fragments.first { it is HomeFragment } as HomeFragment

    @Test
    fun exploreShowsTheBackendSections() {
        explore()
        // the next live class, a replay, the contest of the user's country, the trainers
        driver.assertShows("Next live classes", "Dance party", "Yoga flow del mattino", "Il calendario dell'Avvento", "Giulia Rossi")
        // the classes of the demo user's company, and the weekly challenge, whose card opens its story
        driver.assertShows("Your company's workouts")
        driver.tap("weeklyChallengeCard")
        driver.assertShows("Sfida della settimana", "Record a reel")
    }

    @Test
    fun aFailedLoadShowsTheCannotConnectViewAndRetryReloads() {
        explore()
        val repository = Repository(RuntimeEnvironment.getApplication())
        val token = repository.auth.token
        // the backend refuses the next load; the tab reloads when it comes back
        repository.auth.token = "expired"
        driver.tap("home_tab_for_you")
        driver.tap("home_tab_explore")
        driver.assertShows("We could not reach the server")
        repository.auth.token = token
        driver.tap("home_cannot_connect_retry")
        assertNull(driver.find("home_cannot_connect"))
        driver.assertShows("Dance party")
    }

    @Test
    fun searchFindsByTextAndSaysWhenNothingIsFound() {
        explore()
        driver.tap("searchText")
        driver.assertShows("Try searching", "hiit")
        // a hint runs its search: classes of that category by name
        driver.tap("hiit")
        driver.assertShows("HIIT Burn")
        // a trainer's name finds the trainer and her classes
        driver.type("search_src_text", "giulia")
        driver.assertShows("Giulia Rossi", "Power yoga")
        // the Disney challenge's program too
        driver.type("search_src_text", "disney")
        driver.assertShows("Disney Magic Moves")
        driver.type("search_src_text", "zumba")
        driver.assertShows("Nothing matches \"zumba\"")
    }

    @Test
    fun categoryShowsItsClassesByDay() {
        explore()
        home().goToCategory("yoga")
        // the coming class of the category on its day, its replays and its trainer
        driver.assertShows("Yoga", "1 classes available", "Power yoga", "Tomorrow", "Replay classes", "Yoga flow del mattino", "Yoga trainers", "Giulia Rossi")
    }

    @Test
    fun stretchingIsSuggestedAfterAClass() {
        explore()
        home().navController?.navigate(
            R.id.action_to_suggestionsFragment,
            bundleOf("suggestionsType" to "Stretching", "id" to "class-yoga-power-01")
        )
        // replays of stretching, yoga and pilates, other than the class just done
        driver.assertShows("Stretch after your class", "Yoga flow del mattino", "Not now")
        assertFalse(driver.screen().contains("Power yoga", ignoreCase = true))
    }
}
