package it.bradatix.buddyfit.models.weight

import it.bradatix.buddyfit.utilities.DateUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A weight entry. The id is non-null because edit and delete calls need one; entries built
 * locally before saving keep the empty default.
 */
class WeightData {
    var _id: String = ""
    var attributes: WeightAttr? = null

    class WeightAttr {
        /**
         * Date string of the entry.
         */
        var weightDate: String? = null
        /**
         * Weight in kg.
         */
        var weight: Double? = null

        val weightDateDate: Date?
            get() = DateUtil.dateUTCStringToDate(weightDate)

        /**
         * The date as dd/MM/yyyy, or null without a readable date.
         */
        val formattedDate: String?
            get() = weightDateDate?.let { SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(it) }
    }
}
