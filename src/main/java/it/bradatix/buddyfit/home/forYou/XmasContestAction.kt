/*
 * Picks what the Xmas contest action does from the nullable joined flag. True opens the contest
 * detail. False and null both open the contest bottom sheet with a deferred planner lookup, and
 * only false first records a tracking event.
 */
package it.bradatix.buddyfit.home.forYou

import it.bradatix.buddyfit.models.TrackingEvent

class XmasContestAction(
    private val joined:Boolean?,
    private val fragment:ForYouFragment,
    private val contestId:String?
) : Function0<Unit> {
    override fun invoke() {
        when(joined){
            true -> {
                fragment.showXmasContestDetail(contestId)
            }

            false -> {
                fragment.setEvent(TrackingEvent.Companion.XmasContest.xmasContestDetailNotJoined)
                fragment.showXmasContestBottomSheet(
                    contestId,
                    joined,
                    { fragment.getPlanner() }
                )
            }

            else -> {
                fragment.showXmasContestBottomSheet(
                    contestId,
                    joined,
                    { fragment.getPlanner() }
                )
            }
        }
    }
}
