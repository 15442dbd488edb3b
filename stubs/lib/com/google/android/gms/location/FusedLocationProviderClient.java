// Stand-in for play-services-location 17.0.0 (com.google.android.gms.location.FusedLocationProviderClient): the
// served client gets positions from Google Play services, which this host lacks. This one replays a track as the
// device's positions: one fix every LocationRequest interval, in order, then it stays on the last one. The track is
// the system property "buddyfit.location.track" ("lat,lng;lat,lng;..."), read when updates are requested; without
// it, a loop of about 1 km in Milan's Parco Sempione, which starts by standing still at its first point.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
    static final String DEFAULT_TRACK =
            "45.47440,9.17280;45.47440,9.17280;45.47440,9.17280;45.47440,9.17280;"
            + "45.47390,9.17360;45.47340,9.17440;45.47290,9.17520;45.47240,9.17600;45.47190,9.17680;"
            + "45.47140,9.17760;45.47090,9.17840;45.47040,9.17760;45.46990,9.17680;45.47040,9.17600;"
            + "45.47090,9.17520;45.47140,9.17440;45.47190,9.17360;45.47240,9.17280;45.47290,9.17200;"
            + "45.47340,9.17120;45.47390,9.17200;45.47440,9.17280";

    private final Map<LocationCallback, Handler> handlers = new HashMap<>();

    FusedLocationProviderClient(Context context) {}

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        final List<double[]> track = track(System.getProperty("buddyfit.location.track", DEFAULT_TRACK));
        final long interval = Math.max(1L, request.getInterval());
        final Handler handler = new Handler(looper);
        handlers.put(callback, handler);
        handler.postDelayed(new Runnable() {
            int next = 0;

            @Override
            public void run() {
                if (track.isEmpty()) return;
                double[] point = track.get(Math.min(next++, track.size() - 1));
                Location location = new Location("fused");
                location.setLatitude(point[0]);
                location.setLongitude(point[1]);
                location.setAccuracy(5f);
                location.setTime(System.currentTimeMillis());
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
                handler.postDelayed(this, interval);
            }
        }, interval);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        Handler handler = handlers.remove(callback);
        if (handler != null) handler.removeCallbacksAndMessages(null);
        return Tasks.forResult(null);
    }

    private static List<double[]> track(String text) {
        List<double[]> points = new ArrayList<>();
        for (String pair : text.split(";")) {
            String[] latLng = pair.trim().split(",");
            if (latLng.length == 2) points.add(new double[] { Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim()) });
        }
        return points;
    }
}
