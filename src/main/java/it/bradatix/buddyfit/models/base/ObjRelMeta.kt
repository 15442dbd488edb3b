package it.bradatix.buddyfit.models.base

/**
 * An ObjRel that also carries a typed meta block.
 */
open class ObjRelMeta<A, R, M> : ObjRel<A, R>() {
    var meta: M? = null
}
