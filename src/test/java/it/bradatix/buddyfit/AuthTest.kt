/*
 * Drives the app's authentication flows end to end under Robolectric: login with email and
 * password, step-by-step registration, password recovery, sign-up with a picked account, email
 * confirmation and deep links. Each test either launches the app logged out, or first logs the
 * demo user in or changes the profile through the Repository and then launches. The tests drive
 * the screens through Driver taps and typing, and check both the visible text and the state that
 * the Repository then holds. The driver is closed after every test.
 */
package it.bradatix.buddyfit

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import com.google.android.material.button.MaterialButton

import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.models.requests.UpdateProfileRequest
import it.bradatix.buddyfit.navigation.link.LinkActivity
import it.bradatix.buddyfit.start.Driver

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own Driver.
     */
    private val driver = Driver()
    /**
     * Created on first use, inside the running test; it reads the same application whose state the
     * screens write, which the assertions rely on.
     */
    private val repository by lazy { Repository(RuntimeEnvironment.getApplication()) }

    @After
    fun tearDown() = driver.close()

    /**
     * Called before driver.launch() in the tests that need to start on home, so that the app
     * starts logged in.
     */
    private fun logIn() = repository.logInDemo()

    /**
     * The screen dump is the failure message, so a failed check shows what was on screen.
     */
    private fun seen(text: String) = assertTrue(driver.screen(), driver.screen().contains(text))

    /** Plays Google's account picker (Play services, absent here): answers the sign-in intent the sheet started with the picked account. */
    private fun pickGoogleAccount(id: String, email: String) {
        // The sign-in sheet must already have started its activity for result; this takes that
        // pending intent so the reply can be matched to it.
        val shadow = shadowOf(driver.activity)
        val signIn = shadow.nextStartedActivityForResult
        // The account uses the given id both as its id and as its identifier, with an expiry far
        // in the future so that it reads as still valid.
        val account = GoogleSignInAccount.zaa("""{"id":"$id","email":"$email","expirationTime":"${Long.MAX_VALUE / 2}","obfuscatedIdentifier":"$id","grantedScopes":["email"]}""")
        // Replies RESULT_OK to the same intent with the account and a success status, as a
        // completed pick would, and settle then lets the app handle the result.
        shadow.receiveResult(signIn.intent, Activity.RESULT_OK,
            Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS))
        driver.settle()
    }

    @Test
    fun logInWithEmailAndPassword() {
        driver.launch()
        driver.tap("login_btn")
        driver.tap("start_btn_option")
        // Empty fields: the email error shows once focus leaves the field, and the button stays inactive.
        driver.type("login_et_email", "")
        driver.type("login_et_password", "")
        driver.tap("login_btn")
        seen("Enter a valid email address")
        // A wrong password: the backend refuses, the error shows under the password once focus leaves it.
        driver.type("login_et_email", "demo@buddyfit.it")
        driver.type("login_et_password", "wrong")
        driver.tap("login_btn")
        // The email is typed again only to move focus off the password field, which is what makes
        // the password error appear.
        driver.type("login_et_email", "demo@buddyfit.it")
        seen("Wrong email or password")
        driver.type("login_et_password", "buddyfit1")
        driver.tap("login_btn")
        // The home tab can only be found once login has finished and navigation has reached home.
        assertNotNull(driver.screen(), driver.find("home_tab_for_you"))
        assertEquals("user-demo-0001", repository.user.user?._id)
    }

    @Test
    fun registerStepByStep() {
        driver.launch()
        driver.tap("register_btn")
        driver.tap("start_btn_option")
        // A two-letter name is refused, and the step stays on its question, as the check below
        // shows.
        driver.type("registrationNameEditText", "Al")
        driver.tap("button")
        seen("What is your name?")
        driver.type("registrationNameEditText", "Ann Smith")
        driver.tap("button")
        // The demo account's email already exists on the backend, so this step must refuse it.
        driver.type("registrationEmailEditText", "demo@buddyfit.it")
        driver.tap("button")
        seen("This email is already used")
        driver.type("registrationEmailEditText", "ann@buddyfit.it")
        driver.tap("button")
        driver.type("registrationPasswordEditText", "secret1")
        // The mismatch shows as soon as the second field is typed, without tapping the button.
        driver.type("registrationCheckPasswordEditText", "secret2")
        seen("The passwords do not match")
        driver.type("registrationCheckPasswordEditText", "secret1")
        driver.tap("button")
        driver.tap("Female")
        seen("When were you born, Ann Smith?")
        // The date is typed as d/M/yyyy; a birth year of 2015 fails the age check, while 1990
        // passes.
        driver.type("datePicker", "15/3/2015")
        seen("You must be at least 18 years old")
        driver.type("datePicker", "15/3/1990")
        driver.tap("done")
        driver.tap("button")
        assertNotNull(driver.screen(), driver.find("home_tab_for_you"))
        val user = repository.user.user?.attributes
        // Tapping Female stores the gender as "f".
        assertEquals(listOf("Ann Smith", "ann@buddyfit.it", "f"), listOf(user?.fullName, user?.email, user?.gender))
        // home reached after sign-up: the paywall opens once, not the promo campaign
        assertEquals(R.id.paywallBottomSheet, driver.nav.currentDestination?.id)
        // The flag is cleared once the paywall has opened, which is what keeps it from opening a
        // second time.
        assertEquals(false, repository.core.shouldShowPaywall)
        assertNull(driver.activity.supportFragmentManager.findFragmentByTag("CampaignsBottomSheet"))
    }

    @Test
    fun recoverThePassword() {
        driver.launch()
        driver.tap("login_btn")
        driver.tap("start_btn_option")
        driver.tap("login_tv_recovery")
        driver.type("recovery_et_email", "nobody@buddyfit.it")
        driver.tap("recovery_btn")
        seen("We could not find an account with this email")
        driver.type("recovery_et_email", "demo@buddyfit.it")
        driver.tap("recovery_btn")
        seen("We sent an email to demo@buddyfit.it")
        driver.tap("dialog_btn")
        assertNotNull(driver.find("login_et_password"))
    }

    @Test
    fun googleSignUpWithANewAccount() {
        driver.launch()
        driver.tap("register_btn")
        driver.tap("start_btn_google_option")
        pickGoogleAccount("google-ann-0001", "ann.g@buddyfit.it")
        driver.type("registrationNameEditText", "Ann Green")
        driver.tap("button")
        driver.tap("Male")
        driver.type("datePicker", "1/1/1990")
        driver.tap("done")
        driver.tap("button")
        assertNotNull(driver.screen(), driver.find("home_tab_for_you"))
        assertEquals("ann.g@buddyfit.it", repository.user.user?.attributes?.email)
    }

    @Test
    fun googleSignUpWithAnUsedEmailLogsIn() {
        driver.launch()
        driver.tap("register_btn")
        driver.tap("start_btn_google_option")
        pickGoogleAccount("google-demo-0001", "demo@buddyfit.it")
        assertNotNull(driver.screen(), driver.find("home_tab_for_you"))
        assertEquals("user-demo-0001", repository.user.user?._id)
    }

    @Test
    fun confirmAChangedEmail() {
        logIn()
        // The email is changed on the server before launch, so at start the app finds the new,
        // unconfirmed address and shows the confirm-email sheet; blockingFirst waits for the
        // update.
        repository.apis.newUsers.update(repository.auth.token, UpdateProfileRequest().apply { email = "demo.new@buddyfit.it" }).blockingFirst()
        driver.launch()
        seen("demo.new@buddyfit.it")
        // Resending closes the sheet and records the sheet as dismissed in core.dismisses.
        driver.tap("Send it again")
        assertNull(driver.find("emailView"))
        assertEquals(true, repository.core.dismisses?.confirmEmail)
        // The activity is torn down and launched again to show that the dismissal outlives it, so
        // the sheet stays away.
        driver.controller.pause().stop().destroy()
        driver.launch()
        assertNotNull(driver.find("home_tab_for_you"))
        assertNull(driver.find("emailView"))
    }

    @Test
    fun theConfirmEmailSheetClosedByBackIsRecordedAsDismissed() {
        logIn()
        repository.apis.newUsers.update(repository.auth.token, UpdateProfileRequest().apply { email = "demo.new@buddyfit.it" }).blockingFirst()
        driver.launch()
        seen("demo.new@buddyfit.it")
        // Back closes the sheet and counts as a dismissal, just as the resend button does.
        driver.back()
        assertNull(driver.find("emailView"))
        assertEquals(true, repository.core.dismisses?.confirmEmail)
    }

    @Test
    fun deepLinkOpensItsPageOnceHomeIsReached() {
        logIn()
        // LinkActivity only hands off: it starts MainActivity and leaves the link's page in
        // repository.core.redirectPage until home is reached.
        val link = Robolectric.buildActivity(LinkActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("buddyfit://home?tab=explore"))).setup()
        assertEquals(MainActivity::class.java.name, shadowOf(link.get()).nextStartedActivity.component?.className)
        driver.launch()
        // tab=explore in the link ends with the Explore tab checked, and redirectPage is cleared
        // once it has been used.
        assertTrue((driver.find("home_tab_explore") as MaterialButton).isChecked)
        assertNull(repository.core.redirectPage)
    }
}
