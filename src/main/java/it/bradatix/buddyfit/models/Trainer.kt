/*
 * Models a trainer with profile attributes and related classes and categories. It converts to a
 * BuddyfitTrainer that keeps only the display, first and last names, the picture and the
 * description. It also builds an analytics tracking code from the last name and the id.
 */
package it.bradatix.buddyfit.models

import it.bradatix.buddyfit.models.base.ObjRel
import it.bradatix.buddyfit.models.newModels.BuddyfitTrainer
import java.util.Locale

class Trainer : ObjRel<Trainer.TrainerAttr, Trainer.Relation>() {

    class TrainerAttr {
        var firstName: String? = null
        var lastName: String? = null
        var fullName: String? = null
        var displayName: String? = null
        var profilePicture: String? = null
        var categories: List<String>? = null
        var description: String? = null
        var trainerUpdates: Boolean? = null
        var instagramFollowers: Int? = null
        var instagramId: String? = null
        var classesCategories: Map<String, String>? = null
    }

    class Relation {
        var classes: List<UserClass>? = null
        var categories: List<Category>? = null
    }

    fun toBuddyfitTrainer(): BuddyfitTrainer {
        val bt = BuddyfitTrainer()
        bt._id = _id

        // Categories, Instagram data, update flags and relationships are not carried over.
        val attrs = BuddyfitTrainer.Attr(attributes?.displayName,
            attributes?.firstName, attributes?.lastName, attributes?.profilePicture,
            attributes?.description)
        bt.attributes = attrs
        return bt
    }

    /**
     * The code is the lowercased last name, an underscore, then the id's first eight characters
     * with dashes turned into underscores. For example, last name "Rossi" and id "ab12-cd34-..."
     * give "rossi_ab12_cd3". A null id gives an empty suffix, and a non-null id needs at least
     * eight characters.
     */
    val trackingCode: String
        get() = "${attributes?.lastName?.lowercase(Locale.getDefault())}_${_id?.substring(0..7)?.replace("-", "_") ?: ""}"
}
