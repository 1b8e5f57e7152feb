/*
 * Loads the URL of the menu entry kept in its arguments into a web view, and exposes that view's
 * back navigation and progress bar to its host. A host may register a listener. When a tapped link
 * equals a top-menu URL of the selected language, the listener gets that entry's id and the link
 * is not followed. onSelected logs the page to analytics.
 */
package io.valralor.android.controllers.menu;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import io.valralor.android.App;
import io.valralor.android.R;
import io.valralor.android.controllers.BaseFragment;
import io.valralor.android.request.model.MenuItem;
import io.valralor.android.ui.LinkCheckingWebViewClient;
import io.valralor.android.utils.FirebaseAnalytics;
import io.valralor.android.utils.JSInterfaceBase;

/**
 * One home page: the menu entry's url in a web view. A link to another top-menu entry's url
 * switches to that entry through the listener; other links go through IntentUtil.checkNewUrl.
 */
public class MenuPageFragment extends BaseFragment {

    private static final String TAG = "MenuPageFragment";
    private static final String ARG_MENU_ITEM = "ARG_MENU_ITEM";
    public WebView webView;
    private View progressBar;
    private OnMenuPageSelectedListener onMenuPageSelectedListener;

    public static MenuPageFragment getInstance(MenuItem item) {
        MenuPageFragment fragment = new MenuPageFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MENU_ITEM, item);
        fragment.setArguments(args);
        return fragment;
    }

    private MenuItem getMenuItem() {
        return (MenuItem) getArguments().getSerializable(ARG_MENU_ITEM);
    }

    public void setOnMenuPageSelectedListener(OnMenuPageSelectedListener listener) {
        this.onMenuPageSelectedListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.web_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");
        webView = view.findViewById(R.id.webView);
        progressBar = view.findViewById(R.id.progressBar);
        String url = getMenuItem().url;
        // With no URL the page stays blank and a network-error toast is shown; no client or script
        // interface is installed.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(getContext(), R.string.error_network_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        webView.addJavascriptInterface(new JSInterfaceBase(getActivity(), webView) {
        }, "WAI");
        webView.setWebViewClient(new LinkCheckingWebViewClient(progressBar) {
            @Override
            protected void onLink(WebView view, String url) {
                Log.d(TAG, "onLink: " + url);
                // Without a listener, as on MenuActivity, every link takes the default path.
                if (onMenuPageSelectedListener != null) {
                    for (MenuItem topMenu : App.INSTANCE.settings.getSelectedLanguage().topMenus) {
                        // This is an exact string match, so a URL that differs only by a trailing
                        // slash or query is not treated as a top-menu link.
                        if (url.equals(topMenu.url)) {
                            onMenuPageSelectedListener.onMenuPageSelected(topMenu.id);
                            return;
                        }
                    }
                }
                // Links that match no top-menu entry get the base client's handling.
                super.onLink(view, url);
            }
        });
        webView.loadUrl(url);
    }

    public void onSelected() {
        Log.d(TAG, "onSelected");
        FirebaseAnalytics.logHomePageCategory(App.INSTANCE, getMenuItem().title);
    }

    public boolean canGoback() {
        // Returns false before the view exists; call getBack only after this returns true.
        return webView != null && webView.canGoBack();
    }

    public void getBack() {
        webView.goBack();
    }

    public void showProgressBarOnUIThread(boolean show) {
        // Returns quietly when the fragment is detached. Posting to the UI thread lets callers on
        // other threads change the view.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> progressBar.setVisibility(show ? View.VISIBLE : View.GONE));
    }

    public interface OnMenuPageSelectedListener {
        void onMenuPageSelected(int menuId);
    }
}
