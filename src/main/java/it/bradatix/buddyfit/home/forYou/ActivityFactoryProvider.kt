/*
 * Returns the host activity's default ViewModel factory, so a fragment can build activity-scoped
 * ViewModels.
 */
package it.bradatix.buddyfit.home.forYou

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityFactoryProvider(private val fragment: Fragment)
    : Function0<ViewModelProvider.Factory> {
    override fun invoke() = fragment.requireActivity().defaultViewModelProviderFactory
}
