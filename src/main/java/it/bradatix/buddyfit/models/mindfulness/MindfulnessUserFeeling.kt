package it.bradatix.buddyfit.models.mindfulness

import it.bradatix.buddyfit.utilities.DateUtil
import java.util.Date

/**
 * A mood check-in of the user. mood is the mood key.
 */
class MindfulnessUserFeeling {
    /**
     * Id of the check-in, used to update it.
     */
    var _id: String? = null
    var mood: String? = null
    /**
     * UTC date-time of the check-in.
     */
    var date: String? = null

    val moodDate: Date?
        get() = DateUtil.dateTimeUTCStringToDate(date)
}
