/*
 * Displays one issue page inside an MWWebView, either as a supplied HTML document or as an image
 * URL wrapped in a minimal HTML page. The two factory methods store the content under ARG_URL, and
 * ARG_IS_HTML records which form it is. onCreateView reads these arguments back and loads the
 * content. It then attaches a JavaScript bridge and shows or hides a progress view from the
 * page-load callbacks.
 */
package io.valralor.android.controllers.issues;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.valralor.android.R;
import io.valralor.android.controllers.BaseFragment;
import io.valralor.android.ui.MWWebView;
import io.valralor.android.utils.JSInterfaceBase;

public class IssueFragment extends BaseFragment {
    private static final String TAG = "IssueFragment";
    private static final String ARG_URL = "ARG_URL";
    private static final String ARG_IS_HTML = "ARG_IS_HTML";
    private View progressView;

    public static IssueFragment newInstanceUrl(String url) {
        IssueFragment f = new IssueFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        f.setArguments(args);
        return f;
    }

    /**
     * The markup is stored under ARG_URL just like a URL. Only the ARG_IS_HTML flag tells
     * onCreateView to load it as HTML rather than wrap it in an img tag.
     */
    public static IssueFragment newInstanceHtml(String html_png) {
        IssueFragment f = new IssueFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_HTML, true);
        args.putString(ARG_URL, html_png);
        f.setArguments(args);
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.issue_fragment, container, false);
        Log.d(TAG, "onCreateView: ");

        MWWebView webView = view.findViewById(R.id.image);
        progressView = view.findViewById(R.id.progressBar);

        String html_png = getArguments().getString(ARG_URL);

        // A missing flag defaults to false, so fragments built by newInstanceUrl take the image
        // branch.
        if (getArguments().getBoolean(ARG_IS_HTML, false)) {
            webView.loadDataWithBaseURL(null, html_png, "text/html", "utf-8", null);
        } else {
            // The URL is escaped before it goes inside the src attribute, so a quote or angle
            // bracket in it cannot end the attribute or the tag early.
            webView.loadDataWithBaseURL(null, "<html><body>"
                    + "<img src=\"" + escapeAttribute(html_png) + "\" width=\"100%\" height=\"100%\"\"/>"
                    + "</body></html>", "text/html", "utf-8", null);
        }

        // Exposes an empty anonymous subclass of JSInterfaceBase to page scripts under the name
        // "WAI", so every callable method comes from the base class.
        webView.addJavascriptInterface(new JSInterfaceBase(getActivity()) {
        }, "WAI");

        // The callbacks fire after onCreateView has returned, which is why progressView is kept in
        // a field rather than a local. The view shows when loading starts and hides when loading
        // finishes.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressView.setVisibility(View.GONE);
            }
        });

        return view;
    }

    /**
     * The ampersand is replaced first so that the entities added by the later replacements are not
     * escaped again. For example, a"b becomes a&quot;b rather than a&amp;quot;b.
     */
    private static String escapeAttribute(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("&", "&amp;")
                .replace("\"", "&quot;")
                .replace("<", "&lt;")
                .replace(">", "&gt;");
    }
}
