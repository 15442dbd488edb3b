package it.bradatix.buddyfit.utilities.extensions

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View

/**
 * Opens the url in the browser (or the app that handles it); without one, nothing happens.
 */
fun Activity.goToUrl(url: String) {
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: ActivityNotFoundException) {
        log(e.message, "goToUrl")
    }
}

/**
 * The app's page in the Play Store app, or on the web when the store is missing.
 */
fun Activity.goToGooglePlay() {
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
    } catch (e: ActivityNotFoundException) {
        goToUrl("https://play.google.com/store/apps/details?id=$packageName")
    }
}

/**
 * The Instagram profile in the Instagram app, or on the web when the app is missing.
 */
fun Activity.goToInstagram(name: String) {
    try {
        startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/_u/$name"))
                .setPackage("com.instagram.android")
        )
    } catch (e: ActivityNotFoundException) {
        goToUrl("https://instagram.com/$name")
    }
}

/**
 * The system screen with this app's notification settings.
 */
fun Activity.goToNotification() {
    val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
    } else {
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName"))
    }
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        log(e.message, "goToNotification")
    }
}

/**
 * Full screen: status and navigation bars hidden until the user swipes from an edge.
 */
@Suppress("DEPRECATION")
fun Activity.hideSystemUI() {
    window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_FULLSCREEN)
}

@Suppress("DEPRECATION")
fun Activity.showSystemUI() {
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
}

/**
 * Locks the screen in portrait.
 */
fun Activity.portrait() {
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
}

/**
 * Portrait, either way up as the device is held.
 */
fun Activity.portraitWithRotation() {
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
}

/**
 * Landscape, either way round as the device is held.
 */
fun Activity.landscapeWithRotation() {
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
}
