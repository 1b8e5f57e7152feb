package com.facebook;

// Stand-in for the Facebook SDK's token tracker: no Facebook sign-in here, so the current token
// never changes and the tracker is never told of a change.
public abstract class AccessTokenTracker {

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);
}
