/*
 * Types the generic Obj base with its own Attr class, which holds the category's fields.
 */
package it.bradatix.buddyfit.models.responses

import it.bradatix.buddyfit.models.Trainer
import it.bradatix.buddyfit.models.UserClass
import it.bradatix.buddyfit.models.base.Obj

/**
 * A workout category with its replays and trainers.
 */
class CategoryResponse : Obj<CategoryResponse.Attr>() {
    class Attr {
        var translatedName: String? = null
        var description: String? = null
        var pictureUrl: String? = null
        /**
         * Both the list and each entry may be null, and the same holds for trainers.
         */
        var replayClasses: List<UserClass?>? = null
        var trainers: List<Trainer?>? = null
    }
}
