package it.bradatix.buddyfit.models.base

/**
 * An Obj that also carries a typed relationships block.
 */
open class ObjRel<A, R> : Obj<A>() {
    var relationships: R? = null
}
