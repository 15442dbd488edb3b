/*
 * Models the kinds of content that can be shared as a sealed set of immutable data classes, so a
 * when over ShareObject can cover every case without an else branch. Every field is nullable, and
 * the base implements Serializable, so any variant can go through Java serialization.
 */
package it.bradatix.buddyfit.navigation.sharing

import java.io.Serializable

sealed class ShareObject : Serializable {

    data class Quote(
        val quote: String?,
        val imageUrl: String?,
        val shareMessage: String?
    ) : ShareObject()

    data class Guide(
        val title: String?,
        val subtitle: String?,
        val imageUrl: String?,
        val shareMessage: String?
    ) : ShareObject()

    data class Workout(
        val title: String?,
        val subtitle: String?,
        val imageUrl: String?,
        val shareMessage: String?
    ) : ShareObject()

    /**
     * Unlike Quote, Guide and Workout, Program and Badge carry no shareMessage.
     */
    data class Program(
        val title: String?,
        val subtitle: String?,
        val imageUrl: String?
    ) : ShareObject()

    data class Badge(
        val title: String?,
        val subtitle: String?,
        val imageUrl: String?
    ) : ShareObject()

    data class Run(
        val km: String?,
        val time: String?,
        val minPerKm: String?,
        val mapUrl: String?
    ) : ShareObject()

    data class Goal(
        val dayScheduled: Int?,
        val dayCompleted: Int?
    ) : ShareObject()
}
