// Stand-in for com.google.android.gms:play-services-cast(-framework) 18.1.0 (Google Cast). The served
// library does not load on a host without Google Play services (CastContext.getSharedInstance
// throws: no cast.framework.dynamite module). Written from this app's calls only; it is not the
// library's code.
// Plays media on the receiver of a session: load, play, pause, stop, with status callbacks.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {
    private final List<Callback> callbacks = new ArrayList<>();
    private MediaInfo mediaInfo;
    private boolean playing;

    public void load(MediaLoadRequestData request) {
        mediaInfo = request.getMediaInfo();
        playing = true;
        statusUpdated();
    }

    public void play() {
        playing = mediaInfo != null;
        statusUpdated();
    }

    public void pause() {
        playing = false;
        statusUpdated();
    }

    public void stop() {
        playing = false;
        mediaInfo = null;
        statusUpdated();
    }

    public void registerCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    private void statusUpdated() {
        for (Callback c : new ArrayList<>(callbacks)) c.onStatusUpdated();
    }

    public abstract static class Callback {
        public void onStatusUpdated() {
        }
    }
}
