package it.bradatix.buddyfit.navigation.base

import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import io.reactivex.disposables.CompositeDisposable

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.models.TrackingEvent
import it.bradatix.buddyfit.utilities.extensions.log

/**
 * Base of the app's bottom sheets, with the same shared parts as [BaseFragment].
 */
open class BaseBottomSheet : BottomSheetDialogFragment() {

    val compositeDisposable = CompositeDisposable()

    val repository: Repository?
        get() = (activity as? BaseActivity)?.repository

    val navController: NavController?
        get() = try { findNavController() } catch (e: IllegalStateException) { null }

    fun setShowProgressSpinner(show: Boolean) {
        (activity as? BaseActivity)?.setShowProgressSpinner(show)
    }

    /** The screen still shows (added, with its view) in an activity the user sees: a sheet may open from it. */
    fun isInForeground() = isAdded && view != null && requireActivity().lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)

    /** Analytics: no analytics service here, the event goes to the log. */
    fun setEvent(event: TrackingEvent) {
        log("${event.category} ${event.label} ${event.action ?: ""}", "event")
    }

    /** When false the system navigation bar takes the sheet's colour instead of showing what is behind. */
    open var showBehindNavigation: Boolean = true

    override fun onStart() {
        super.onStart()
        if (!showBehindNavigation) dialog?.window?.navigationBarColor = ContextCompat.getColor(requireContext(), R.color.gray1d)
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }
}
