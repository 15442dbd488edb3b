package it.bradatix.buddyfit.navigation.streaming.tracking

import it.bradatix.buddyfit.models.requests.TrackOfflineRequest

/**
 * Watched classes waiting to be sent, stored as JSON in the preferences by TrackingUtil. The
 * no-arg constructor lets Gson keep the empty list when the field is missing.
 */
class TrackingOfflineSavedRequests {
    var requests: ArrayList<TrackOfflineRequest> = arrayListOf()
}
