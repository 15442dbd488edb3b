package it.bradatix.buddyfit.models.xmasContest

import it.bradatix.buddyfit.models.base.Obj

/**
 * A ticket the user holds in a contest.
 */
class XmasContestTicket : Obj<XmasContestTicket.Attr>() {
    class Attr {
        var number: String? = null
        /**
         * UTC date-time the ticket was earned.
         */
        var earnDate: String? = null
    }
}
