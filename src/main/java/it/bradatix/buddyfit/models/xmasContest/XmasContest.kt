package it.bradatix.buddyfit.models.xmasContest

/**
 * A Christmas contest, per country, with its prizes and the user's tickets. The id is non-null
 * because the contest calls need one.
 */
class XmasContest {
    var _id: String = ""
    var attributes: Attr? = null
    var relationships: Relation? = null

    class Attr {
        var country: String? = null
        var startsAt: String? = null
        var endsAt: String? = null
        var joined: Boolean? = null
    }

    class Relation {
        var prizes: Prizes? = null
        var tickets: List<XmasContestTicket?>? = null
    }

    class Prizes {
        var prizes: List<XmasContestPrize>? = null
        var totalPrizes: Int? = null
    }
}
