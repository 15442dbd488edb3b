package it.bradatix.buddyfit.navigation.base

import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.models.TrackingEvent
import it.bradatix.buddyfit.utilities.extensions.log

import javax.inject.Inject

/**
 * Base of the app's activities: the shared repository, bar colours and the progress spinner
 * (a view with id progress_spinner in the activity's layout, if it has one).
 */
open class BaseActivity : AppCompatActivity() {

    @Inject
    lateinit var repository: Repository

    fun setStatusBarColor(color: Int) {
        window.statusBarColor = ContextCompat.getColor(this, color)
    }

    fun setNavigationBarColor(color: Int) {
        window.navigationBarColor = ContextCompat.getColor(this, color)
    }

    fun setShowProgressSpinner(show: Boolean) {
        findViewById<View>(R.id.progress_spinner)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** Analytics: no analytics service here, the event goes to the log. */
    fun setEvent(event: TrackingEvent) {
        log("${event.category} ${event.label} ${event.action ?: ""}", "event")
    }
}
