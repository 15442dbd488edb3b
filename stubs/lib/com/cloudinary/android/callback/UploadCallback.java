// Stand-in for cloudinary-android 1.30.0 (com.cloudinary.android.callback.UploadCallback), same methods.
package com.cloudinary.android.callback;

import java.util.Map;

public interface UploadCallback {
    void onStart(String requestId);
    void onProgress(String requestId, long bytes, long totalBytes);
    void onSuccess(String requestId, Map resultData);
    void onError(String requestId, ErrorInfo error);
    void onReschedule(String requestId, ErrorInfo error);
}
