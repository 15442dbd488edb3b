package it.bradatix.buddyfit.models.base

/**
 * A key sent back to the server paired with the label shown to the user.
 */
class KeyValue {
    var key: String? = null
    var value: String? = null
}
