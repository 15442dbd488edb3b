// Stand-in for play-services-location 17.0.0 (com.google.android.gms.location.LocationResult): only the called members.
package com.google.android.gms.location;

import android.location.Location;
import java.util.Collections;
import java.util.List;

/**
 * Wraps one update's fixes read-only; getLastLocation gives the final fix, or null.
 */
public final class LocationResult {
    private final List<Location> locations;

    LocationResult(List<Location> locations) { this.locations = Collections.unmodifiableList(locations); }

    public final List<Location> getLocations() { return locations; }

    public final Location getLastLocation() { return locations.isEmpty() ? null : locations.get(locations.size() - 1); }
}
