// Stand-in for cloudinary-android 1.30.0 (com.cloudinary.android.MediaManager): the served library runs uploads as
// scheduled background jobs (evernote android-job), which this host never runs, and it uploads to Cloudinary's
// servers. This one uploads at once, on its own thread, to Cloudinary's upload path
// "<upload_prefix>/v1_1/<cloud_name>/image/upload"; upload_prefix (a Cloudinary setting) defaults to the backend
// stand-in (system property "buddyfit.api.url", else http://127.0.0.1:8099).
package com.cloudinary.android;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class MediaManager {
    private static MediaManager instance;

    final Context context;
    final Map<String, Object> config;

    private MediaManager(Context context, Map config) {
        this.context = context.getApplicationContext();
        this.config = new HashMap<String, Object>(config);
    }

    public static void init(Context context, Map config) {
        instance = new MediaManager(context, config);
    }

    public static MediaManager get() {
        if (instance == null) throw new IllegalStateException("Must call init() before accessing Cloudinary.");
        return instance;
    }

    public UploadRequest<Uri> upload(Uri uri) {
        return new UploadRequest<Uri>(this, uri);
    }

    String uploadUrl() {
        Object prefix = config.get("upload_prefix");
        String base = prefix != null ? prefix.toString() : System.getProperty("buddyfit.api.url", "http://127.0.0.1:8099/");
        if (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        return base + "/v1_1/" + config.get("cloud_name") + "/image/upload";
    }
}
