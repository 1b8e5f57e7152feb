package com.google.android.gms.ads;

// Stand-in for the Google ads listener: the app overrides what it needs; the base does nothing.
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
