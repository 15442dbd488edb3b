// Stand-in for com.google.android.gms:play-services-cast(-framework) 18.1.0 (Google Cast). The served
// library does not load on a host without Google Play services (CastContext.getSharedInstance
// throws: no cast.framework.dynamite module). Written from this app's calls only; it is not the
// library's code.
// A load request for the receiver: the media item to play.
package com.google.android.gms.cast;

public class MediaLoadRequestData {
    private final MediaInfo mediaInfo;

    private MediaLoadRequestData(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public static class Builder {
        private MediaInfo mediaInfo;

        public Builder setMediaInfo(MediaInfo mediaInfo) {
            this.mediaInfo = mediaInfo;
            return this;
        }

        public MediaLoadRequestData build() {
            return new MediaLoadRequestData(mediaInfo);
        }
    }
}
