package it.bradatix.buddyfit.navigation.base

import android.os.Bundle
import android.view.View

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController

import io.reactivex.disposables.CompositeDisposable

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.models.ScreenView
import it.bradatix.buddyfit.models.TrackingEvent
import it.bradatix.buddyfit.utilities.extensions.log

/**
 * Base of the app's screens: the activity's repository, the navigation controller, bar colours,
 * the progress spinner, the connection dialog and the analytics calls.
 */
open class BaseFragment(layoutId: Int = 0) : Fragment(layoutId) {

    val compositeDisposable = CompositeDisposable()

    val repository: Repository?
        get() = (activity as? BaseActivity)?.repository

    val navController: NavController?
        get() = try { findNavController() } catch (e: IllegalStateException) { null }

    val connectionDialog: BaseDialog?
        get() = BaseDialog.Builder(activity)
            .setTitle(getString(R.string.connection_error_title))
            .setText(getString(R.string.connection_error_text))
            .setBtnText(getString(R.string.connection_error_button))
            .build()

    fun setStatusBarColor(color: Int) {
        (activity as? BaseActivity)?.setStatusBarColor(color)
    }

    fun setNavigationBarColor(color: Int) {
        (activity as? BaseActivity)?.setNavigationBarColor(color)
    }

    fun setShowProgressSpinner(show: Boolean) {
        (activity as? BaseActivity)?.setShowProgressSpinner(show)
    }

    fun isInForeground() = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)

    fun goToSettings() {
        navController?.navigate(R.id.action_to_settingsFragment)
    }

    open fun onBackPressed() {
        navController?.popBackStack()
    }

    /** While enabled, the system back button calls [onBackPressed]; off until a screen turns it on. */
    val onBackPressedCallback: OnBackPressedCallback? = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() = onBackPressed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onBackPressedCallback?.let { requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, it) }
    }

    /** Analytics: no analytics service here, the event goes to the log. */
    fun setEvent(event: TrackingEvent) {
        log("${event.category} ${event.label} ${event.action ?: ""}", "event")
    }

    fun setScreen(screenView: ScreenView) {
        log(screenView.name, "screen")
    }

    /** Facebook events: no Facebook SDK here, the event goes to the log. */
    fun setFacebookEventLogin() {
        log("login", "facebook")
    }

    fun setFacebookEventCompleteRegistration(method: String) {
        log("complete registration: $method", "facebook")
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }
}
