// Stand-in for com.google.android.exoplayer:extension-mediasession:2.14.2 (MediaSessionConnector),
// which the Maven registry does not serve in that version. Written from this app's calls only; it is
// not the library's code. It holds just the PlaybackPreparer callback interface that the app
// implements, typed against exoplayer-common 2.14.2 (Player, ControlDispatcher).
package com.google.android.exoplayer2.ext.mediasession;

import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.android.exoplayer2.ControlDispatcher;
import com.google.android.exoplayer2.Player;

public final class MediaSessionConnector {

    private MediaSessionConnector() {
    }

    /** Prepares media when a media controller asks the session to prepare or play. */
    public interface PlaybackPreparer {

        /** Returns true if the custom command was handled. */
        boolean onCommand(Player player, ControlDispatcher controlDispatcher, String command,
                Bundle extras, ResultReceiver cb);

        /** The PlaybackStateCompat.ACTION_PREPARE_* / ACTION_PLAY_FROM_* actions supported. */
        long getSupportedPrepareActions();

        void onPrepare(boolean playWhenReady);

        void onPrepareFromMediaId(String mediaId, boolean playWhenReady, Bundle extras);

        void onPrepareFromSearch(String query, boolean playWhenReady, Bundle extras);

        void onPrepareFromUri(Uri uri, boolean playWhenReady, Bundle extras);
    }
}
