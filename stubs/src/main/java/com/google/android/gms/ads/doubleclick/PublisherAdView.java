package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

import java.util.Arrays;

// Stand-in for the Google Ad Manager banner view: no ad service here, so every load fails with
// "no fill" and the listener's onAdFailedToLoad is called on the main thread.
public class PublisherAdView extends FrameLayout {
    private static final String TAG = "PublisherAdView";

    private static final int ERROR_CODE_NO_FILL = 3;

    private AdListener adListener;
    private String adUnitId;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        Log.d(TAG, "setAdSizes: " + Arrays.toString(adSizes));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        Log.d(TAG, "loadAd: no fill for " + adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }
}
