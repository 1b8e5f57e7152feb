/*
 * Shows the given progress view while WebView pages load and hides it when they finish. It also
 * takes over every navigation: both forms of shouldOverrideUrlLoading pass the URL to onLink and
 * return true, so the WebView never loads a link itself. onLink hands the URL to
 * IntentUtil.checkNewUrl, whose onStart and onEnd callbacks show and hide the same progress view.
 */
package io.valralor.android.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.valralor.android.utils.IntentUtil;

/**
 * Shows the progress bar while a page loads, and sends every link the page opens through
 * IntentUtil.checkNewUrl (article or browser), as BrowserFragment does.
 */
public class LinkCheckingWebViewClient extends WebViewClient {

    private final View progressBar;

    public LinkCheckingWebViewClient(View progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        onLink(view, request.getUrl().toString());
        // Returning true cancels the WebView's own load, so the link goes only through onLink.
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        onLink(view, url);
        return true;
    }

    /**
     * Protected, so a subclass can route links another way.
     */
    protected void onLink(WebView view, String url) {
        IntentUtil.checkNewUrl(view.getContext(), url, new IntentUtil.ResponseListener() {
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
}
