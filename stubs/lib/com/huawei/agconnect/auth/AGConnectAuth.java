// Stand-in for com.huawei.agconnect.auth:agconnect-auth (AGConnectAuth), which the Maven registry
// does not serve. Written from this app's calls only; it is not the library's code.
// Huawei sign-in is not rebuilt: signIn returns a task that has already failed, so its failure and
// complete listeners run as soon as they are added.
package com.huawei.agconnect.auth;

import android.app.Activity;

import com.huawei.hmf.tasks.Task;

public final class AGConnectAuth {

    private static final AGConnectAuth INSTANCE = new AGConnectAuth();

    private AGConnectAuth() {
    }

    public static AGConnectAuth getInstance() {
        return INSTANCE;
    }

    /** Signs in with the given provider (the app passes 8). Always fails in this stand-in. */
    public Task<SignInResult> signIn(Activity activity, int provider) {
        return Task.failed(new UnsupportedOperationException(
                "Huawei sign-in (provider " + provider + ") is not available in this build"));
    }
}
