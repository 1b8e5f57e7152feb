package io.valralor.android.controllers.menu;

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

import io.valralor.android.App;
import io.valralor.android.R;
import io.valralor.android.controllers.BaseFragment;
import io.valralor.android.request.model.MenuItem;
import io.valralor.android.utils.FirebaseAnalytics;
import io.valralor.android.utils.IntentUtil;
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
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(getContext(), R.string.error_network_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        webView.addJavascriptInterface(new JSInterfaceBase(getActivity(), webView) {
        }, "WAI");
        webView.setWebViewClient(new WebViewClient() {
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
                checkUrl(request.getUrl().toString());
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                checkUrl(url);
                return true;
            }
        });
        webView.loadUrl(url);
    }

    private void checkUrl(String url) {
        Log.d(TAG, "checkUrl: " + url);
        if (onMenuPageSelectedListener != null) {
            for (MenuItem topMenu : App.INSTANCE.settings.getSelectedLanguage().topMenus) {
                if (url.equals(topMenu.url)) {
                    onMenuPageSelectedListener.onMenuPageSelected(topMenu.id);
                    return;
                }
            }
        }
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

    public void onSelected() {
        Log.d(TAG, "onSelected");
        FirebaseAnalytics.logHomePageCategory(App.INSTANCE, getMenuItem().title);
    }

    public boolean canGoback() {
        return webView != null && webView.canGoBack();
    }

    public void getBack() {
        webView.goBack();
    }

    public void showProgressBarOnUIThread(boolean show) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> progressBar.setVisibility(show ? View.VISIBLE : View.GONE));
    }

    public interface OnMenuPageSelectedListener {
        void onMenuPageSelected(int menuId);
    }
}
