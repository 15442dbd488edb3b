// Stand-in for com.google.android.gms:play-services-cast(-framework) 18.1.0 (Google Cast). The served
// library does not load on a host without Google Play services (CastContext.getSharedInstance
// throws: no cast.framework.dynamite module). Written from this app's calls only; it is not the
// library's code.
// The sessions of the app: with no devices on this host there is never a current one.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    private final List<SessionManagerListener<Session>> listeners = new ArrayList<>();
    private CastSession currentCastSession;

    public CastSession getCurrentCastSession() {
        return currentCastSession;
    }

    public void addSessionManagerListener(SessionManagerListener<Session> listener) {
        listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener<Session> listener) {
        listeners.remove(listener);
    }

    /** Ends the current session, if any (stopCasting: also stops the receiver application). */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentCastSession;
        if (session == null) return;
        currentCastSession = null;
        for (SessionManagerListener<Session> l : new ArrayList<>(listeners)) l.onSessionEnded(session, 0);
    }
}
