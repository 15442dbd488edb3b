// Stand-in for play-services-location 17.0.0 (com.google.android.gms.location.LocationServices): the served library
// needs Google Play services on the device to deliver positions; here positions are replayed (see FusedLocationProviderClient).
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
