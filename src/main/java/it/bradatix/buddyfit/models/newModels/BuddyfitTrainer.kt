package it.bradatix.buddyfit.models.newModels

import it.bradatix.buddyfit.models.base.Obj

/**
 * A trainer as shown on trainer cards and lists.
 */
class BuddyfitTrainer : Obj<BuddyfitTrainer.Attr>() {

    class Attr(
        val displayName: String? = null,
        val firstName: String? = null,
        val lastName: String? = null,
        val profilePicture: String? = null,
        val description: String? = null
    )
}
