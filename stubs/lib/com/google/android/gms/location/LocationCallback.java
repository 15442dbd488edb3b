// Stand-in for play-services-location 17.0.0 (com.google.android.gms.location.LocationCallback): only the called members.
package com.google.android.gms.location;

public class LocationCallback {
    public void onLocationResult(LocationResult result) {}
}
