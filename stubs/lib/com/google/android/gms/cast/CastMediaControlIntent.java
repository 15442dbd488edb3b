// Stand-in for com.google.android.gms:play-services-cast(-framework) 18.1.0 (Google Cast). The served
// library does not load on a host without Google Play services (CastContext.getSharedInstance
// throws: no cast.framework.dynamite module). Written from this app's calls only; it is not the
// library's code.
// The id of the default media receiver, the Cast receiver that plays a media URL as given.
package com.google.android.gms.cast;

public final class CastMediaControlIntent {
    public static final String DEFAULT_MEDIA_RECEIVER_APPLICATION_ID = "CC1AD845";

    private CastMediaControlIntent() {
    }
}
