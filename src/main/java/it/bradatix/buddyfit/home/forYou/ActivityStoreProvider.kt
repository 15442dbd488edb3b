/*
 * Hands back the host activity's ViewModelStore, so ViewModels requested through a fragment live
 * at activity scope.
 */
package it.bradatix.buddyfit.home.forYou

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityStoreProvider(private val fragment:Fragment)
    : Function0<ViewModelStore> {
    override fun invoke() = fragment.requireActivity().viewModelStore
}
