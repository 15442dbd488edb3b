/*
 * Drives the app's start flow through a Driver on Robolectric: it launches with or without a
 * stored demo login, checks which screen comes up, and taps or goes back on controls found by id.
 * Each test has its own Driver, closed after the test. Tests that need a login store it with
 * logInDemo before launch().
 */
package it.bradatix.buddyfit

import org.robolectric.RuntimeEnvironment

import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.start.Driver

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets a fresh Driver and none
     * shares screens with another.
     */
    private val driver = Driver()

    @After
    fun tearDown() = driver.close()

    @Test
    fun loggedOutShowsTheStartPages() {
        driver.launch()
        assertTrue(driver.screen(), driver.screen().contains("Train live"))
        driver.tap("login_btn")
        assertNotNull(driver.find("start_btn_google_option"))
    }

    /** The backend stand-in asks for an update (-Dbuddyfit.update): its button opens the app's Play Store page, then the prompt is dismissed. */
    private fun updatePrompt(kind: String, title: String) {
        Repository(RuntimeEnvironment.getApplication()).logInDemo()
        // Only requests made during launch see the property. The finally clears it even if launch
        // throws, so it doesn't stay set for later tests in the same JVM.
        System.setProperty("buddyfit.update", kind)
        try {
            driver.launch()
        } finally {
            System.clearProperty("buddyfit.update")
        }
        driver.assertShows(title)
        driver.tap("dialog_btn")
        // nextStartedActivity is null when the tap started nothing. dataString is then null and
        // the assert fails.
        assertEquals("market://details?id=it.bradatix.buddyfit", shadowOf(driver.activity).nextStartedActivity?.dataString)
        // The prompt is dismissed by hand, and settle lets the app react. The two tests below
        // check what happens next: a forced prompt comes back, an optional one gives way to home.
        ShadowDialog.getLatestDialog().dismiss()
        driver.settle()
    }

    @Test
    fun aForcedUpdateComesBackWhenDismissed() {
        updatePrompt("forced", "Update required")
        // The forced prompt must be on screen again, with no home tab under it.
        driver.assertShows("Update required")
        assertNull(driver.find("home_tab_for_you"))
    }

    @Test
    fun anOptionalUpdateGoesOnToHomeWhenDismissed() {
        updatePrompt("optional", "New version")
        assertNotNull(driver.find("home_tab_for_you"))
    }

    @Test
    fun loggedInOpensHome() {
        val repository = Repository(RuntimeEnvironment.getApplication())
        repository.logInDemo()
        driver.launch()
        assertNotNull(driver.screen(), driver.find("home_tab_for_you"))
        assertEquals("user-demo-0001", repository.user.user?._id)
    }

    @Test
    fun aDisabledControlTakesNoTapAndBackClosesTheSheetFirst() {
        Repository(RuntimeEnvironment.getApplication()).logInDemo()
        driver.launch()
        driver.tap("home_tab_profile")
        driver.tap("moodButton")
        // no mood picked yet: Save is disabled
        assertThrows(IllegalStateException::class.java) { driver.tap("moodSaveButton") }
        // With the mood sheet open, back closes only the sheet: Save is gone but the profile's
        // mood button remains.
        driver.back()
        assertNull(driver.find("moodSaveButton"))
        assertNotNull(driver.find("moodButton"))
    }
}
