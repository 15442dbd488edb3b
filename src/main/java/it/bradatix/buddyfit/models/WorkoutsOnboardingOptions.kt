/*
 * Groups the workout onboarding choice lists for goals, gender, equipment, duration and trainer
 * style, each a nullable list of key/value pairs.
 */
package it.bradatix.buddyfit.models

class WorkoutsOnboardingOptions {
    var goals: List<KeyValue>? = null
    var gender: List<KeyValue>? = null
    var equipments: List<KeyValue>? = null
    var workoutsDuration: List<KeyValue>? = null
    var trainerStyle: List<KeyValue>? = null

    class KeyValue {
        var key: String = ""
        var value: String? = null
    }
}
