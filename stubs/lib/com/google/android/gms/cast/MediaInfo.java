// Stand-in for com.google.android.gms:play-services-cast(-framework) 18.1.0 (Google Cast). The served
// library does not load on a host without Google Play services (CastContext.getSharedInstance
// throws: no cast.framework.dynamite module). Written from this app's calls only; it is not the
// library's code.
// A media item to load on the receiver: its URL, stream and content type, and metadata.
package com.google.android.gms.cast;

public class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;

    private final String contentId;
    private int streamType;
    private String contentType;
    private MediaMetadata metadata;

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public static class Builder {
        private final MediaInfo info;

        public Builder(String contentId) {
            if (contentId == null || contentId.isEmpty()) throw new IllegalArgumentException("contentId cannot be empty");
            info = new MediaInfo(contentId);
        }

        public Builder setStreamType(int streamType) {
            info.streamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            info.contentType = contentType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            info.metadata = metadata;
            return this;
        }

        public MediaInfo build() {
            return info;
        }
    }
}
