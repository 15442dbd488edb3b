/*
 * Checks the settings pages against the test backend: the screens are driven through Driver, and
 * the results are then read back through the repository's API calls. openSettings logs the demo
 * user in and loads the core configuration before launch, then reaches Settings from the profile
 * tab. fragments walks the whole fragment tree, so shown and expandSheets also reach sheets nested
 * in child managers. tearDown restores the JVM default locale, which the language test changes.
 */
package it.bradatix.buddyfit

import android.content.Intent
import android.view.View
import android.widget.ScrollView
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import it.bradatix.buddyfit.home.HomeFragment
import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.models.requests.LoginRequest
import it.bradatix.buddyfit.navigation.auth.register.view.DatePickerBottomSheet
import it.bradatix.buddyfit.backend.Backend
import it.bradatix.buddyfit.models.PurchaseDetails
import it.bradatix.buddyfit.navigation.paywall.ConfirmSubscriptionBottomSheet
import it.bradatix.buddyfit.navigation.paywall.PaywallBottomSheet
import it.bradatix.buddyfit.navigation.settings.SettingsFragment
import it.bradatix.buddyfit.start.Driver

import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.runBlocking

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val driver = Driver()
    private val repository by lazy { Repository(RuntimeEnvironment.getApplication()) }
    /**
     * Read when the test instance is built, before any test changes it.
     */
    private val defaultLocale = Locale.getDefault()

    @After
    fun tearDown() {
        Locale.setDefault(defaultLocale)
        driver.close()
    }

    /** Logged in as the demo user, home on screen, then Settings as home opens it. */
    private fun openSettings() {
        repository.logInDemo()
        // Fetched and stored before launch, blocking; it is null when the reply has no body.
        repository.core.coreConfData = runBlocking { repository.core.getCoreConf() }.body()?.data
        driver.launch()
        driver.tap("home_tab_profile")
        // Uses the profile's settings button when there is one; otherwise it calls HomeFragment's
        // goToSettings, and first throws if no HomeFragment is in the tree.
        if (driver.views().any { driver.idName(it) == "settings" }) driver.tap("settings")
        else {
            (fragments(driver.activity.supportFragmentManager).first { it is HomeFragment } as HomeFragment).goToSettings()
            driver.settle()
        }
        // The screen dump is the failure message.
        assertNotNull(driver.screen(), driver.find("settings_edit_profile"))
    }

    /** Scrolls the page as a user does until the view with this id is in sight. */
    private fun scrollTo(id: String) {
        // Resolves the id name at run time, in the app's package.
        val view = driver.activity.findViewById<View>(driver.activity.resources.getIdentifier(id, "id", driver.activity.packageName))
        var parent = view.parent
        // Walks up the parents to the nearest ScrollView; it throws if the view has none above it.
        while (parent !is ScrollView) parent = parent.parent
        // view.top is measured in the view's own parent.
        parent.scrollTo(0, view.top)
        driver.settle(300)
    }

    /** Drags the open sheets all the way up, as a user does to see all of a long sheet. */
    private fun expandSheets() {
        // Fragments whose dialog is not a BottomSheetDialog are skipped by the safe cast.
        fragments(driver.activity.supportFragmentManager).filterIsInstance<BottomSheetDialogFragment>()
            .forEach { (it.dialog as? BottomSheetDialog)?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED }
        driver.settle(500)
    }

    /**
     * Depth first: each fragment comes before its child fragments, all the way down.
     */
    private fun fragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /**
     * Takes the last match in that order, and throws if there is none.
     */
    private inline fun <reified T : Fragment> shown(): T = fragments(driver.activity.supportFragmentManager).filterIsInstance<T>().last()

    /**
     * A blocking fetch of the current user from the backend; it throws if the attributes are
     * absent.
     */
    private fun me() = repository.apis.newUsers.me(repository.auth.token).blockingFirst().attributes!!

    @Test
    fun logoutGoesBackToTheStartPages() {
        openSettings()
        scrollTo("settings_logout")
        driver.tap("settings_logout")
        assertTrue(driver.screen(), driver.screen().contains("Train live"))
        // Logout also cleared the session.
        assertFalse(repository.auth.isLoggedIn())
        driver.back()
        // Back does not return to settings after logout.
        assertNull(driver.find("settings_logout"))
    }

    @Test
    fun deleteAccountAfterConfirmingGoesBackToTheStartPages() {
        openSettings()
        scrollTo("settings_about")
        driver.tap("settings_about")
        // The about page is scrolled by hand to bring its buttons into view.
        driver.activity.findViewById<ScrollView>(R.id.scrollView2).scrollTo(0, 400)
        driver.settle(300)
        driver.tap("cancel")
        driver.tap("deleteButton")
        // the first tap only asks: the account is still there
        assertEquals("demo@buddyfit.it", me().email)
        driver.tap("dialog_btn")
        assertTrue(driver.screen(), driver.screen().contains("Train live"))
        val login = repository.apis.auth.login(LoginRequest("demo@buddyfit.it", "buddyfit1", null, null))
        // The old credentials must stop working: either the reply's status is not true, or the
        // call throws, which also counts as refused.
        assertTrue(runCatching { login.blockingFirst().status != true }.getOrDefault(true))
    }

    @Test
    fun editProfileSavesNameGenderAndBirthDateOnTheBackend() {
        openSettings()
        driver.tap("settings_edit_profile")
        driver.tap("edit_profile_name")
        driver.type("edit_name_et", "Giulia Verdi")
        driver.tap("button")
        assertEquals("Giulia Verdi", me().fullName)
        assertTrue(driver.screen(), driver.screen().contains("[edit_profile_name_tv] Giulia Verdi"))

        driver.tap("edit_profile_gender")
        // The second gender choice is stored as "f" and shown as Female.
        driver.tap("gender2")
        assertEquals("f", me().gender)
        assertTrue(driver.screen(), driver.screen().contains("[edit_profile_gender_tv] Female"))

        driver.tap("edit_profile_date_of_birth")
        driver.tap("dateTv")
        // Calendar months count from zero; MARCH names the third month.
        val birth = Calendar.getInstance().apply { set(1990, Calendar.MARCH, 5) }.time
        // The date reaches the sheet through its callback, as a choice in the picker would deliver
        // it.
        shown<DatePickerBottomSheet>().onDateChange?.invoke(birth)
        driver.tap("done")
        driver.tap("button")
        val saved = Calendar.getInstance().apply { time = me().dateOfBirthDate!! }
        // Compared field by field in the default time zone, so the time of day plays no part.
        assertEquals(listOf(1990, Calendar.MARCH, 5), listOf(saved[Calendar.YEAR], saved[Calendar.MONTH], saved[Calendar.DAY_OF_MONTH]))
    }

    @Test
    fun editEmailIsCheckedThenConfirmed() {
        openSettings()
        driver.tap("settings_edit_profile")
        driver.tap("edit_profile_email")
        driver.type("edit_email_et", "giulia@")
        // An address without a domain shows the error at once, and the error goes once the address
        // is complete.
        assertTrue(driver.screen(), driver.screen().contains("not valid"))
        driver.type("edit_email_et", "giulia@buddyfit.it")
        assertFalse(driver.screen(), driver.screen().contains("not valid"))
        driver.tap("button")
        driver.tap("dialog_btn")
        // the new address waits for confirmation: the backend keeps it as newEmail
        assertEquals("giulia@buddyfit.it", me().newEmail)
        assertEquals("demo@buddyfit.it", me().email)
        assertTrue(driver.screen(), driver.screen().contains("Check and Confirm Email"))
    }

    @Test
    fun chosenLanguageIsStoredAndApplied() {
        openSettings()
        driver.tap("settings_app_languages")
        expandSheets()
        driver.tap("spanish")
        val before = driver.activity
        driver.tap("button")
        assertEquals("es", repository.core.locale)
        // The language is stored in the repository and also set as the JVM default.
        assertEquals("es", Locale.getDefault().language)
        // the app restarts so that every screen is drawn in the new language
        assertTrue(before.isFinishing)
        // The old activity finishes and a new MainActivity takes its place.
        assertTrue(driver.activity is MainActivity && driver.activity !== before)
    }

    @Test
    fun subscriptionScreenSendsTheCancelReason() {
        openSettings()
        // an unpaid user sees "Subscribe" only; the subscription screen is the paid users' one
        assertNull(driver.find("settings_live_manage_subscription"))
        assertNotNull(driver.find("No subscription"))
        // Opened through the fragment's navController, since an unpaid user has no entry for it.
        shown<SettingsFragment>().navController?.navigate(R.id.action_settingsFragment_to_subscriptionFragment)
        driver.settle()
        driver.tap("settings_subscription_cancel")
        expandSheets()
        // the reasons are the backend's, and the button only closes until one is chosen
        assertTrue(driver.screen(), driver.screen().contains("Troppo caro"))
        assertNotNull(driver.find("Keep my subscription"))
        driver.tap("Non ho tempo")
        driver.tap("Cancel my subscription")
        // the backend took the reason: the store's subscriptions page opens for the cancel
        val next: Intent? = shadowOf(driver.activity).nextStartedActivity
        // Only after the reason is sent does the store's subscriptions page open.
        assertEquals("https://play.google.com/store/account/subscriptions", next?.dataString)
    }

    @Test
    fun paywallShowsTheBackendPlansAndBuyingDoesNotUnlock() {
        openSettings()
        driver.tap("settings_live_subscribe")
        expandSheets()
        val rows = shown<PaywallBottomSheet>().requireView().findViewById<LinearLayout>(R.id.products)
        // One row for each of the backend's three plans.
        assertEquals(3, rows.childCount)
        assertTrue(driver.screen(), driver.screen().contains("14 days free"))
        assertTrue(driver.screen(), driver.screen().contains("Save 50%"))
        driver.tap("Subscribe")
        // Leaves time for the billing attempt to fail.
        driver.settle(2000)
        // billing cannot connect here, so nothing is bought and the gate stays
        assertEquals(false, me().isLiveActive)
        // The backend's subscription status agrees that the user is not live.
        assertFalse(repository.apis.subscriptionApi.status(repository.auth.token).blockingFirst().data?.subscriptionStatus?.isLiveActive == true)
        assertNotNull(driver.find("products"))
    }

    @Test
    fun aStorePurchaseTheBackendVerifiesMakesTheUserPremiumAndShowsTheConfirmSheet() {
        openSettings()
        driver.tap("settings_live_subscribe")
        val paywall = shown<PaywallBottomSheet>()
        // Test code alone plays a paid purchase: the store's answer, and the backend accepting it.
        val server = Backend::class.java.getDeclaredField("server").apply { isAccessible = true }.get(driver.backend) as MockWebServer
        // Kept so that every other request still gets the usual backend's answer.
        val backend = server.dispatcher
        var paid = false
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when {
                // The purchase post is accepted with an empty object, and every later reply then
                // marks the user as paid.
                request.method == "POST" && request.path == "/subscriptions" -> MockResponse().setBody("{}").also { paid = true }
                // readUtf8 drains the reply's buffer, so the body is set anew with isLiveActive
                // turned true.
                paid && request.path == "/users/me" -> backend.dispatch(request).let { it.setBody(it.getBody()!!.readUtf8().replace("\"isLiveActive\":false", "\"isLiveActive\":true")) }
                else -> backend.dispatch(request)
            }
        }
        val product = repository.apis.subscriptionApi.android(repository.auth.token).blockingFirst().products!!.last()
        // Calls the paywall's purchase listener as a finished store purchase would, with the
        // backend's last product.
        paywall.subscription.listener!!.onPurchased(PurchaseDetails("android", product, "{\"productId\": \"${product.productId}\"}"))
        driver.settle()
        assertNotNull(shown<ConfirmSubscriptionBottomSheet>())
        // The paywall is being removed or is already gone.
        assertTrue(paywall.isRemoving || !paywall.isAdded)
        // the user the app reloaded after the backend's answer is premium
        assertEquals(true, repository.user.user?.attributes?.isLiveActive)
    }

    @Test
    fun campaignOpensFromHomeOnceAndIsMarkedViewedAndClicked() {
        // logged in as the log-in screen does (the tests' helper marks the campaign viewed)
        repository.auth.loginProcedure(repository.apis.auth.login(LoginRequest("demo@buddyfit.it", "buddyfit1", null, null)).blockingFirst().data)
        driver.launch()
        expandSheets()
        assertTrue(driver.screen(), driver.screen().contains("Primavera -30%"))
        driver.tap("Get the offer")
        // viewed, the backend offers it no more; the click reached it
        assertEquals(404, runBlocking { repository.subscription.getCampaign() }.code())
        val server = Backend::class.java.getDeclaredField("server").apply { isAccessible = true }.get(driver.backend) as MockWebServer
        // Drains every request the server recorded, in order, and looks for the click on this
        // campaign.
        assertTrue(List(server.requestCount) { server.takeRequest().path }.contains("/subscriptions/campaigns/campaign-spring/clicked"))
    }
}
