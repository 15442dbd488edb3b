// Stand-in for play-services-location 17.0.0 (com.google.android.gms.location.LocationRequest): only the called members.
package com.google.android.gms.location;

/**
 * Stores request settings; setters accept negative intervals, which the library rejects with
 * IllegalArgumentException.
 */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval = 3600000L;
    private long fastestInterval = 600000L;
    private int priority = 102;

    public static LocationRequest create() { return new LocationRequest(); }

    public final LocationRequest setInterval(long millis) { interval = millis; return this; }
    public final long getInterval() { return interval; }
    public final LocationRequest setFastestInterval(long millis) { fastestInterval = millis; return this; }
    public final long getFastestInterval() { return fastestInterval; }
    public final LocationRequest setPriority(int priority) { this.priority = priority; return this; }
    public final int getPriority() { return priority; }
}
