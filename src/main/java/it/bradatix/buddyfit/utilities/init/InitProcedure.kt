/*
 * Runs a fixed chain of core configuration, login check and user load, each step only after the
 * previous one succeeded; the first failure ends the chain with onInitFailed.
 */
package it.bradatix.buddyfit.utilities.init

import androidx.lifecycle.lifecycleScope

import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.navigation.base.BaseFragment

import kotlinx.coroutines.launch

interface InitProcedureListener {
    fun onInitFinished(isLoggedIn: Boolean)
    fun onInitFailed()
}

/**
 * Starts on creation: loads the core configuration and, when logged in, the user, then tells the
 * listener. Any failed call ends in onInitFailed.
 */
class InitProcedure(private val fragment: BaseFragment, private val listener: InitProcedureListener) {

    /**
     * Creating the object starts the run, so it cannot be built now and started later.
     */
    init {
        start()
    }

    private fun start() {
        val repository = fragment.repository ?: return listener.onInitFailed()
        // Tied to the fragment's lifecycle: if the fragment is destroyed first, the coroutine is
        // cancelled and no listener call comes from it.
        fragment.lifecycleScope.launch {
            // On success even a null payload is stored, and the chain goes on.
            when (val conf = CoroutineResult.safeApiCall { repository.core.getCoreConf() }) {
                is CoroutineResult.Success -> repository.core.coreConfData = conf.data?.data
                is CoroutineResult.Error -> return@launch listener.onInitFailed()
            }
            if (!repository.auth.isLoggedIn()) return@launch listener.onInitFinished(false)
            // Added to the fragment's compositeDisposable, so clearing that drops a late user
            // result.
            fragment.compositeDisposable.add(repository.user.userApi.subscribe(
                {
                    repository.user.user = it
                    listener.onInitFinished(true)
                },
                { listener.onInitFailed() }
            ))
        }
    }
}
