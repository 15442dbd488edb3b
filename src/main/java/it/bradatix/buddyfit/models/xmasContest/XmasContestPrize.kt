package it.bradatix.buddyfit.models.xmasContest

import it.bradatix.buddyfit.models.base.Obj

/**
 * A prize of a contest. Equality is identity, so the prize list rebinds rows that are not the
 * same instance.
 */
class XmasContestPrize : Obj<XmasContestPrize.Attr>() {
    class Attr {
        var imageUrl: String? = null
        var logoUrl: String? = null
        var description: String? = null
    }
}
