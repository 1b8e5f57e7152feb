package com.facebook;

// Stand-in for the Facebook SDK's access token: no Facebook sign-in here, so no token ever exists;
// the app only names the type.
public final class AccessToken {

    private AccessToken() {
    }
}
