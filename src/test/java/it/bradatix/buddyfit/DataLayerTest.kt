/*
 * Checks the repositories over HTTP against a Backend that each test instance starts. The API base
 * URL is set as a system property before the Repository is built. Rx results that are delivered on
 * the main thread are collected by pumping Robolectric's main looper until they end. Coroutine
 * calls go through CoroutineResult.safeApiCall, so that a failure becomes an Error value and does
 * not throw.
 */
package it.bradatix.buddyfit

import android.os.Looper

import io.reactivex.Observable

import it.bradatix.buddyfit.backend.Backend
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.models.requests.LoginRequest

import kotlinx.coroutines.runBlocking

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import retrofit2.HttpException

/** The repositories over HTTP against the backend stand-in, as the app calls them. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    /**
     * Started when the test instance is built and shut down after each test.
     */
    private val backend = Backend().apply { start() }
    private lateinit var repository: Repository

    @Before
    fun setUp() {
        // Set before the Repository is created, so that the property is already in place when the
        // repository is built.
        System.setProperty("buddyfit.api.url", backend.url)
        repository = Repository(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() = backend.shutdown()

    /** Results observed on the main thread arrive once the main looper runs. */
    private fun <T : Any> Observable<T>.await(): Result<T> {
        val observer = test()
        // Waits 20 ms at a time and idles the main looper between waits, because deliveries made
        // on the main thread queue there; this loops for as long as the stream never ends.
        while (!observer.awaitTerminalEvent(20, java.util.concurrent.TimeUnit.MILLISECONDS)) shadowOf(Looper.getMainLooper()).idle()
        // The first error, or else the first value; a stream that completes with no value would
        // throw on the index.
        return if (observer.errorCount() > 0) Result.failure(observer.errors()[0]) else Result.success(observer.values()[0])
    }

    private fun login(password: String) = repository.apis.auth.login(LoginRequest("demo@buddyfit.it", password, null, null)).await()

    @Test
    fun loginStoresTheTokenThatLaterCallsSend() {
        repository.auth.loginProcedure(login("buddyfit1").getOrThrow().data)
        assertTrue(repository.auth.isLoggedIn())
        // The stored token carries the Bearer prefix and is sent as it is.
        assertTrue(repository.auth.token!!.startsWith("Bearer "))
        assertEquals("user-demo-0001", repository.user.userApi.await().getOrThrow()._id)
        val weights = runBlocking { CoroutineResult.safeApiCall { repository.level.getWeights() } }
        assertTrue(weights is CoroutineResult.Success)
    }

    @Test
    fun errorStatusesBecomeErrors() {
        // A wrong password arrives as an HttpException carrying 401, and nothing is stored.
        assertEquals(401, (login("wrong").exceptionOrNull() as HttpException).code())
        assertFalse(repository.auth.isLoggedIn())
        val weights = runBlocking { CoroutineResult.safeApiCall { repository.level.getWeights() } }
        assertTrue(weights is CoroutineResult.Error)
        // With a null login, the user call fails as well.
        repository.auth.loginProcedure(null)
        assertTrue(repository.user.userApi.await().isFailure)
    }
}
