package it.bradatix.buddyfit.models.responses

import it.bradatix.buddyfit.models.FeedbackReasons
import it.bradatix.buddyfit.models.Trainer
import it.bradatix.buddyfit.models.base.KeyValue

/**
 * App configuration from the server, cached in preferences.
 */
class CoreConfData(
    val classes: Classes? = null,
    val feedbackReasons: FeedbackReasons? = null,
    val churnReasons: List<KeyValue>? = null
) {
    class Classes(
        val filters: Filters? = null,
        val availableLanguages: List<Language>? = null
    )

    /**
     * Values offered by the live class filters. The maps go from key to label.
     */
    class Filters(
        val trainers: List<Trainer>? = null,
        val categoriesList: Map<String, String>? = null,
        /**
         * Durations in minutes.
         */
        val classesDurations: List<Int?>? = null,
        val equipmentsList: Map<String, String>? = null,
        val levels: List<KeyValue?>? = null
    )

    /**
     * A language classes can be held in; code is the language code sent back in classesLang.
     */
    class Language(
        val code: String? = null
    )
}
