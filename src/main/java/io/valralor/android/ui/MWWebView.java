/*
 * Sets up a WebView when it attaches to a window. It turns on JavaScript, storage, zoom and media
 * autoplay, makes force-dark follow the system night mode, and hooks into a surrounding
 * swipe-to-refresh layout. loadUrl adds auth and language headers for logged-in users. An inner
 * chrome client shows fullscreen custom views by adding them to the activity's decor view, and
 * restores the saved system UI flags and orientation when they are hidden. The chrome client casts
 * the context to Activity, so the view must be inflated with an Activity context.
 */
package io.valralor.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import io.valralor.android.R;
import io.valralor.android.request.RequestModel;
import io.valralor.android.utils.LanguageManager;
import io.valralor.android.utils.UserAuth;

import java.util.HashMap;

public class MWWebView extends WebView {

    private static final String TAG = "MWWebView";
    private View progressView;

    public MWWebView(Context context, AttributeSet set) {
        super(context, set);
    }

    public MWWebView(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
    }

    /**
     * All settings are applied on every attach rather than in the constructors, so a view that is
     * detached and reattached gets configured again.
     */
    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();

        Log.d(TAG, "WebView attached to window");

        getSettings().setJavaScriptEnabled(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setDatabaseEnabled(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setBlockNetworkImage(false);
        getSettings().setAllowContentAccess(true);
        getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        getSettings().setAppCacheEnabled(true);
        // 5 * 1024 * 1024 = 5,242,880 bytes, i.e. a 5 MiB cap.
        getSettings().setAppCacheMaxSize(5*1024*1024);
        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        //ProgressView
        progressView = this.findViewById(R.id.progressBar);

        // Only the night bits of uiMode are compared, so UI_MODE_NIGHT_UNDEFINED matches neither
        // case and the force-dark setting is left unchanged.
        switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                // Night mode is active, we're using dark theme
                if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK) && getResources().getBoolean(R.bool.has_got_dark_mode)) {
                    WebSettingsCompat.setForceDark(getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                }
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                // Night mode is not active, we're using the light theme
                if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                    WebSettingsCompat.setForceDark(getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
                }
                break;
        }

        // KITKAT is API 19; older devices fall back to a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        getSettings().setBuiltInZoomControls(true);
        getSettings().setDisplayZoomControls(false);

        // Expects the nesting SwipeRefreshLayout > container > this view. The refresh spinner is
        // cleared right after reload() is called, not when the page finishes loading.
        if (getParent().getParent() instanceof SwipeRefreshLayout) {
            final SwipeRefreshLayout swipeRefreshLayout = ((SwipeRefreshLayout) getParent().getParent());

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    reload();
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
        // Cookies, including third-party ones for this view on Lollipop and later, are accepted
        // only when the mobile_ad_active resource is true.
        if (getResources().getBoolean(R.bool.mobile_ad_active) == true) {
            CookieManager.getInstance().setAcceptCookie(true);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
            }
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            //autoplay fix
            getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        // Replaces any chrome client set before attach, because this runs on every attach.
        setWebChromeClient(new CustomWebChromeClient());
    }

    @Override
    public void loadUrl(String url) {
        // This calls the two-argument overload, not this override, so it does not recurse;
        // logged-out users get a plain load with no extra headers.
        if(UserAuth.isLoggedIn(getContext())) {
            HashMap<String, String> headers = new HashMap();
            headers.put(RequestModel.HEADER_PARAM_KEY_AUTHORIZED, UserAuth.getToken(getContext()));
            headers.put(RequestModel.HEADER_PARAM_KEY_LANGUAGE, LanguageManager.getInstance(getContext()).getSelectedLanguage());
            loadUrl(url, headers);
        } else {
          super.loadUrl(url);
        }
    }

    @Override
    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        super.setOnScrollChangeListener(listener);
    }

    /**
     * Holds at most one fullscreen custom view. The fields keep the callback plus the system UI
     * flags and orientation that were in place before it was shown, so they can be restored on
     * hide.
     */
    private class CustomWebChromeClient extends WebChromeClient {
        private View mCustomView;
        private WebChromeClient.CustomViewCallback customViewCallback;
        private int mOriginalSystemUiVisibility;
        private int mOriginalOrientation;

        /**
         * Drops the custom view reference so a later onShowCustomView is not rejected as a
         * duplicate.
         */
        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            mCustomView = null;
        }

        /**
         * Reverses onShowCustomView using the saved state. The callback is nulled after it is
         * notified, so a second hide does not notify it again.
         */
        @Override
        public void onHideCustomView() {
            super.onHideCustomView();

            ((FrameLayout) getWindow().getDecorView()).removeView(mCustomView);
            this.mCustomView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            ((Activity)getContext()).setRequestedOrientation(this.mOriginalOrientation);
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            }
        }

        /**
         * The requested orientation is ignored; this delegates to the two-argument overload.
         */
        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // A second show request while one view is displayed is refused by telling its callback
            // that it is already hidden.
            if (this.mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }

            this.mCustomView = view;
            this.customViewCallback = callback;
            // Captured before the flags change below, so onHideCustomView can restore them.
            this.mOriginalSystemUiVisibility = ((Activity)getContext()).getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = ((Activity)getContext()).getRequestedOrientation();
            FrameLayout decor = (FrameLayout)getWindow().getDecorView();
            // The view spans the full width and takes the measured height of the decor view's
            // first child.
            decor.addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, decor.getChildAt(0).getMeasuredHeight()));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        private Window getWindow(){
            return ((Activity)getContext()).getWindow();
        }

        /**
         * Falls back to the launcher icon when the platform supplies no poster.
         */
        @Override
        public Bitmap getDefaultVideoPoster(){
            if (super.getDefaultVideoPoster() == null){
                return BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            }
            else{
                return super.getDefaultVideoPoster();
            }
        }
    }

}
