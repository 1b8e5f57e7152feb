/*
 * Shows one URL in a WebView and intercepts every navigation from it. getInstance stores the URL
 * in the arguments, and onViewCreated loads it and wires pull-to-refresh, a JavaScript bridge
 * named WAI and a WebViewClient. The client shows progress on page start and hides it on finish.
 * It injects the app's CSS into pages not on the comments host and hooks beforeunload on the
 * comments login page. Link taps load in place only between search pages or for bookstore links;
 * all others go to IntentUtil.checkNewUrl. Following the login link sets shouldReInit, which
 * reloads the page on the next onResume.
 */
package io.valralor.android.controllers;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.valralor.android.App;
import io.valralor.android.R;
import io.valralor.android.utils.AudienceAnalytics;
import io.valralor.android.utils.DotMetricsAnalytics;
import io.valralor.android.utils.FirebaseAnalytics;
import io.valralor.android.utils.IntentUtil;
import io.valralor.android.utils.JSInterfaceBase;

public class BrowserFragment extends BaseFragment {

    private static final String ARG_URL = "ARG_URL";
    private static final String TAG = "BrowserFragment";
    public WebView webView;
    View progressBar;

    private boolean isRedirected;

    /**
     * Set when a comments login link is followed, so the page reloads once the user comes back to
     * this fragment.
     */
    boolean shouldReInit = false;

    String css;

    {
        // Instance initializers run before the constructor body, so App.INSTANCE.settings must
        // already be loaded whenever a BrowserFragment is created, including on system recreation.
        css = App.INSTANCE.settings.webViewCss;
    }

    public static BrowserFragment getInstance(String url) {
        BrowserFragment browserFragment = new BrowserFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        browserFragment.setArguments(args);
        return browserFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared right after reloading, so later resumes do not reload again.
        if (shouldReInit) {
            webView.reload();
            shouldReInit = false;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The App.isRts flag selects the layout without a bottom margin.
        if (App.isRts()) {
            return inflater.inflate(R.layout.web_fragment_no_bottom_margin, container, false);
        } else {
            return inflater.inflate(R.layout.web_fragment, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");
        SwipeRefreshLayout pullToRefresh = view.findViewById(R.id.swipeContainer);
        // The spinner is cleared at once rather than when the page finishes; page progress is
        // shown by progressBar instead.
        pullToRefresh.setOnRefreshListener(() -> {
            webView.reload();
            ((SwipeRefreshLayout) view.findViewById(R.id.swipeContainer)).setRefreshing(false);
        });

        // Without arguments no WebView is looked up, so webView and progressBar stay null and no
        // client is attached.
        if (getArguments() != null) {
            webView = view.findViewById(R.id.webView);
            progressBar = view.findViewById(R.id.progressBar);
            String url = getArguments().getString(ARG_URL);


            // A missing or empty URL shows the network error toast and leaves the WebView blank,
            // with no bridge or client attached.
            if (TextUtils.isEmpty(url)) {
                Toast.makeText(getContext(), R.string.error_network_connection, Toast.LENGTH_SHORT).show();
                return;
            }
            webView.loadUrl(appendUrlParams(url));
            // Comment-stream pages report the same screen name to all three analytics services.
            if (url.startsWith("https://talk.comments.example/embed/stream")) {
                FirebaseAnalytics.sendScreen(getActivity(), "TalkVijestiComments");
                DotMetricsAnalytics.send(getActivity(), "TalkVijestiComments");
                AudienceAnalytics.send(getActivity(), "TalkVijestiComments");
            }
            // An anonymous subclass with no overrides, exposed under "WAI", the name the
            // beforeunload script in onPageFinished calls.
            webView.addJavascriptInterface(new JSInterfaceBase(getActivity(), webView) {
            }, "WAI");
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    Log.d(TAG, "shouldOverrideUrlLoading(wv, request): BrowserFragment.checkUrl()");
                    checkUrl(request.getUrl().toString());
                    // Returning true stops the WebView from navigating itself; checkUrl decides
                    // where the URL goes.
                    return true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.d(TAG, "shouldOverrideUrlLoading(wv, url): BrowserFragment.checkUrl()");
                    checkUrl(url);
                    return true;
                }

                private void checkUrl(String url) {
                    Log.d(TAG, "checkUrl: IntentUtil.checkNewUrl()");
                    // Both the current page and the target must be search URLs, so searching again
                    // from a search page stays in this WebView.
                    if (IntentUtil.isSearchIntentUrl(webView.getUrl()) && IntentUtil.isSearchIntentUrl(url)) {
                        webView.loadUrl(url);
                        return;
                    }
                    // Bookstore links load in place after passing through appendUrlParams.
                    if (url.startsWith("https://www.bookstore.example/")) {
                        webView.loadUrl(appendUrlParams(url));
                        return;
                    }

                    // The login link is only flagged for reload here; it still goes on to
                    // checkNewUrl below.
                    if (url.startsWith("https://talk.comments.example/login")) {
                        shouldReInit = true;
                    }

                    // The progress bar follows the listener's start and end callbacks while the
                    // URL is resolved.
                    IntentUtil.checkNewUrl(getContext(), url, new IntentUtil.ResponseListener() {
                        @Override
                        public void onStart() {
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onEnd() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // CSS is skipped on the comments host and when the settings hold none.
                    if (!url.startsWith("https://talk.comments.example")) {
                        if (!TextUtils.isEmpty(css)) {
                            try {
                                // Backslashes are escaped first, so the backslashes added for
                                // quotes and line breaks are not doubled. This keeps the CSS a
                                // valid single-quoted JavaScript string; for example,
                                // a{content:'x'} becomes a{content:\'x\'}.
                                webView.loadUrl("javascript:{" +
                                        "var parent = document.getElementsByTagName('head').item(0); " +
                                        "var style = document.createElement('style'); " +
                                        "style.type = 'text/css'; " +
                                        "style.innerHTML = '" +
                                        css.trim().replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n") + "'; " +
                                        "parent.appendChild(style)}");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // On the login page, unloading makes the page call beforeUnloadPage on the WAI
                    // bridge.
                    if (url.startsWith("https://talk.comments.example/login")) {
                        view.loadUrl(
                                "javascript:{" +
                                        "window.addEventListener(\"beforeunload\", function(){ " +
                                        "WAI.beforeUnloadPage()" +
                                        "});" +
                                        "}");
                    }
                    super.onPageFinished(view, url);
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }


    /**
     * Returns the URL unchanged. It is a package-visible hook that a subclass can override, and it
     * is used for the first load and for bookstore links.
     */
    String appendUrlParams(String url) {
        return url;
    }
}
