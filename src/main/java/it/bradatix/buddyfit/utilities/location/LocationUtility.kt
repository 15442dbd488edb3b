package it.bradatix.buddyfit.utilities.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager

import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat

/**
 * Location checks for the run tracker: is location on, which location permissions are held, and the
 * request for them.
 */
object LocationUtility {

    private val locationPermissions = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    /** What a permission request granted: precise location, only the approximate one, or nothing. */
    enum class LocationPermissionLevelGranted {
        ALL_LOCATION_PERMISSION,
        COARSE_LOCATION_PERMISSION,
        NONE
    }

    /** True when the device's location (GPS or network) is switched on. */
    fun isLocationServiceEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return LocationManagerCompat.isLocationEnabled(locationManager)
    }

    /** A run is tracked only with precise location. */
    fun hasLocationPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    fun requestLocationPermissions(launcher: ActivityResultLauncher<Array<String>>) {
        launcher.launch(locationPermissions)
    }

    fun getLocationPermissionLevelGranted(permissionsGrantedMap: Map<String, Boolean>): LocationPermissionLevelGranted =
        when {
            permissionsGrantedMap[Manifest.permission.ACCESS_FINE_LOCATION] == true -> LocationPermissionLevelGranted.ALL_LOCATION_PERMISSION
            permissionsGrantedMap[Manifest.permission.ACCESS_COARSE_LOCATION] == true -> LocationPermissionLevelGranted.COARSE_LOCATION_PERMISSION
            else -> LocationPermissionLevelGranted.NONE
        }
}
