package it.bradatix.buddyfit.managers.repositories.userClass

import it.bradatix.buddyfit.models.UserClass

/**
 * Callbacks for the listener-based calls of UserClassRepository. They are delivered on the Android
 * main thread.
 */
interface UserClassListener {

    interface GetOne {
        fun onGetClassFinished(apiBody: UserClass?)
        fun onGetClassFailure(t: Throwable?)
    }
}
