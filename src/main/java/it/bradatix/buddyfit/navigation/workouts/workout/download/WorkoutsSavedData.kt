package it.bradatix.buddyfit.navigation.workouts.workout.download

import it.bradatix.buddyfit.models.newModels.BuddyfitClass

/**
 * The downloaded workouts, stored as JSON in the preferences by WorkoutDownloadUtil. The no-arg
 * constructor lets Gson keep the empty list when the field is missing.
 */
class WorkoutsSavedData {
    var workoutsSaved: ArrayList<BuddyfitClass> = arrayListOf()
}
