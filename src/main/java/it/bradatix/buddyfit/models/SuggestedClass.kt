/*
 * Maps suggested-class records onto explore workouts. toWorkout copies the id, name, duration,
 * language and replay flag, and puts the single list picture URL into all three picture slots. The
 * companion toWorkouts applies the same conversion to a whole list.
 */
package it.bradatix.buddyfit.models

import it.bradatix.buddyfit.models.base.ObjRel
import it.bradatix.buddyfit.models.newExplore.ExploreContent

class SuggestedClass : ObjRel<SuggestedClass.SuggestedClassAttr, SuggestedClass.Relation>() {

    fun toWorkout(): ExploreContent.Workout {
        val w = ExploreContent.Workout()
        w.id = _id
        w.name = attributes?.name
        w.duration = attributes?.duration
        val pu = ExploreContent.PictureUrls()
        pu.list = attributes?.listPictureUrl
        // The attributes carry only one picture URL, so hero and planner reuse the list picture.
        pu.hero = attributes?.listPictureUrl
        pu.planner = attributes?.listPictureUrl
        w.pictureUrls = pu
        w.locale = attributes?.lang
        w.isReplay = attributes?.isReplay
        return w
    }

    class SuggestedClassAttr {
        var name: String? = null
        var listPictureUrl: String? = null
        var lang: String? = null
        var isReplay: Boolean? = null
        var duration: Int? = null
    }

    class Relation

    companion object {

        fun toWorkouts(suggestedClasses: List<SuggestedClass?>?): List<ExploreContent.Workout?> {
            val wList = mutableListOf<ExploreContent.Workout?>()
            if (suggestedClasses != null) {
                for (sc in suggestedClasses) {
                    // A null entry yields a null workout, so the output keeps the input's size and
                    // order. A null input list gives an empty list.
                    wList.add(sc?.toWorkout())
                }
            }
            return wList
        }
    }
}
