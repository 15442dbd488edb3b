package it.bradatix.buddyfit.models

/**
 * Where a deep link asked to go, stored until the main activity handles it. type is the link's
 * path, such as "/workout", and id and tab are its query parameters.
 */
class RedirectPage {
    var type: String? = null
    var id: String? = null
    var tab: String? = null
}
