package it.bradatix.buddyfit.models

import it.bradatix.buddyfit.models.base.Obj

/**
 * A user's review of a program.
 */
class ProgramReview : Obj<ProgramReview.Attr>() {
    class Attr {
        var author: String? = null
        var rating: Int? = null
        var comment: String? = null
        /**
         * Date string parsed with DateUtil.dateStringToDate.
         */
        var feedbackDate: String? = null
    }
}
