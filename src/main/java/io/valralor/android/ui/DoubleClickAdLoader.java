/*
 * On attach, this builds an Ad Manager banner for the storefront ad unit held in a string
 * resource. The frame stays hidden while the request runs and is shown once an ad arrives. An
 * empty resource leaves the frame untouched.
 */
package io.valralor.android.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import io.valralor.android.R;

public class DoubleClickAdLoader extends FrameLayout {
	private static final String TAG = "DoubleClickAdLoader";

	public DoubleClickAdLoader(Context context) {
		super(context);
	}

	public DoubleClickAdLoader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DoubleClickAdLoader(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Log.d(TAG, "onAttachedToWindow: ");

		String adUnit = getResources().getString(R.string.dfp_storefront_tab);

		if(!TextUtils.isEmpty(adUnit)) {
			// An earlier attach's ad view goes, so a re-attached slot holds one.
			removeAllViews();
			PublisherAdView adView = new PublisherAdView(getContext());
			// The request may be filled with either a standard or a large banner size.
			adView.setAdSizes(AdSize.BANNER, AdSize.LARGE_BANNER);
			adView.setAdUnitId(adUnit);
			adView.setAdListener(new AdListener() {
				@Override public void onAdLoaded() {
					super.onAdLoaded();
					// Only a successful load reveals the slot; a failed one leaves it GONE.
					setVisibility(VISIBLE);
				}

				@Override public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					//ignored
				}
			});

			// The frame is hidden before the request so an unfilled slot takes no layout space.
			setVisibility(GONE);

			adView.loadAd(new PublisherAdRequest.Builder().build());
			addView(adView);

		}
	}
}
