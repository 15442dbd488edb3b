package it.bradatix.buddyfit

import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.models.requests.LoginRequest
import it.bradatix.buddyfit.start.Driver

import kotlinx.coroutines.runBlocking

import org.junit.Assert.assertTrue

/**
 * Logs the demo account (stubs/backend/seed.json) in as the log-in screen does: token and user stored.
 * The backend's promo campaign is marked viewed, as after its sheet's first showing, so home opens no sheet over the test.
 */
fun Repository.logInDemo() {
    auth.loginProcedure(apis.auth.login(LoginRequest("demo@buddyfit.it", "buddyfit1", null, null)).blockingFirst().data)
    runBlocking { subscription.getCampaign().body()?._id?.let { subscription.campaignViewed(it) } }
}

/** The stand-in never sells a plan: a test makes the stored user premium by code. */
fun Repository.premium() {
    user.user = user.user?.apply { attributes?.isLiveActive = true }
}

/** Waits (up to 30 s on a busy machine) for the texts to be on screen. */
fun Driver.assertShows(vararg texts: String) {
    var screen = screen()
    val end = System.currentTimeMillis() + 30000
    while (texts.any { !screen.contains(it, ignoreCase = true) } && System.currentTimeMillis() < end) {
        settle(300)
        screen = screen()
    }
    texts.forEach { assertTrue("$it in\n$screen", screen.contains(it, ignoreCase = true)) }
}

/** The app's navigation, as the main activity hosts it. */
val Driver.nav: NavController
    get() = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
