// Stand-in for com.google.android.exoplayer:extension-mediasession:2.14.2 (MediaSessionConnector),
// which the Maven registry does not serve in that version. Written from this app's calls only; it is
// not the library's code. It holds the PlaybackPreparer callback interface that the app implements,
// typed against exoplayer-common 2.14.2 (Player, ControlDispatcher), and the connector's constructor,
// setPlayer and setPlaybackPreparer: the session's transport controls reach the player and the preparer.
package com.google.android.exoplayer2.ext.mediasession;

import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.ControlDispatcher;
import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.Player;

public final class MediaSessionConnector {

    private final MediaSessionCompat mediaSession;
    private Player player;
    private PlaybackPreparer playbackPreparer;
    private final ControlDispatcher controlDispatcher = new DefaultControlDispatcher();

    public MediaSessionConnector(MediaSessionCompat mediaSession) {
        this.mediaSession = mediaSession;
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override public void onPlay() { if (player != null) controlDispatcher.dispatchSetPlayWhenReady(player, true); }
            @Override public void onPause() { if (player != null) controlDispatcher.dispatchSetPlayWhenReady(player, false); }
            @Override public void onStop() { if (player != null) controlDispatcher.dispatchStop(player, false); }
            @Override public void onSeekTo(long pos) { if (player != null) controlDispatcher.dispatchSeekTo(player, player.getCurrentWindowIndex(), pos); }
            @Override public void onSkipToNext() { if (player != null) controlDispatcher.dispatchNext(player); }
            @Override public void onSkipToPrevious() { if (player != null) controlDispatcher.dispatchPrevious(player); }
            @Override public void onPrepare() { if (playbackPreparer != null) playbackPreparer.onPrepare(false); }
            @Override public void onPrepareFromMediaId(String mediaId, Bundle extras) { if (playbackPreparer != null) playbackPreparer.onPrepareFromMediaId(mediaId, false, extras); }
            @Override public void onPlayFromMediaId(String mediaId, Bundle extras) { if (playbackPreparer != null) playbackPreparer.onPrepareFromMediaId(mediaId, true, extras); }
        });
    }

    /** The player the session's controls act on; null detaches it. */
    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setPlaybackPreparer(PlaybackPreparer playbackPreparer) {
        this.playbackPreparer = playbackPreparer;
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
