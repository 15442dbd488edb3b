// Stand-in for com.huawei.agconnect.auth:agconnect-auth (SignInResult), which the Maven registry does
// not serve. Written from this app's calls only; it is not the library's code.
// The result of a successful sign-in; this stand-in never produces one.
package com.huawei.agconnect.auth;

public final class SignInResult {

    private SignInResult() {
    }
}
