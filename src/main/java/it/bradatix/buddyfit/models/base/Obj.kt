package it.bradatix.buddyfit.models.base

/**
 * Common shape of the backend's resources: an id, a resource type and a typed attributes block.
 * Everything is nullable and mutable because Gson fills it from JSON and callers also build
 * instances by hand.
 */
open class Obj<A> {
    var _id: String? = null
    var type: String? = null
    var attributes: A? = null
}
