/*
 * Application entry point: after Hilt's setup in super.onCreate, it readies the workout download
 * helper and the Cloudinary media manager before any screen runs.
 */
package it.bradatix.buddyfit

import android.app.Application

import com.cloudinary.android.MediaManager

import dagger.hilt.android.HiltAndroidApp

import it.bradatix.buddyfit.navigation.workouts.workout.download.WorkoutDownloadUtil

@HiltAndroidApp(Application::class)
class BuddyfitApp : Hilt_BuddyfitApp() {
    override fun onCreate() {
        super.onCreate()
        WorkoutDownloadUtil.init(this)
        // Cloudinary keeps the pictures of rides' maps.
        MediaManager.init(this, mapOf("cloud_name" to "buddyfit"))
    }
}
