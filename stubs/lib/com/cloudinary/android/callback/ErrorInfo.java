// Stand-in for cloudinary-android 1.30.0 (com.cloudinary.android.callback.ErrorInfo): only the called members.
package com.cloudinary.android.callback;

public class ErrorInfo {
    public static final int NETWORK_ERROR = 10;

    private final int code;
    private final String description;

    public ErrorInfo(int code, String description) { this.code = code; this.description = description; }

    public int getCode() { return code; }
    public String getDescription() { return description; }
}
