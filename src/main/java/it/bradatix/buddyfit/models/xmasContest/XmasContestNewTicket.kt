package it.bradatix.buddyfit.models.xmasContest

import it.bradatix.buddyfit.models.base.ObjRel

/**
 * A newly earned ticket, with the message explaining how it was earned.
 */
class XmasContestNewTicket : ObjRel<XmasContestTicket.Attr, XmasContestNewTicket.Relation>() {
    class Relation {
        var meta: Meta? = null
    }

    class Meta {
        var attributes: MetaAttr? = null
    }

    class MetaAttr {
        var message: String? = null
    }
}
