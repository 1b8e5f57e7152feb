/*
 * Routes a URL either out to another app or into an in-app BrowserFragment. On one page type it
 * adds search and cart menu items. getIntent picks the target, and onCreate hands the URL to a
 * fragment placed in fragment_holder. The cart callbacks later reach that fragment's webView
 * through the same container id.
 */
package io.valralor.android.controllers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;

import io.valralor.android.App;
import io.valralor.android.R;
import io.valralor.android.request.RequestModel;
import io.valralor.android.request.model.CartResponse;
import io.valralor.android.utils.IntentUtil;
import io.valralor.android.utils.UserAuth;

import java.util.Objects;

public class BrowserActivity extends BaseActivity {

    public static final String ARG_URL = "ARG_URL";
    private static final String TAG = "BrowserActivity";

    public static void start(Context context, String url) {
        context.startActivity(getIntent(context, url));
    }

    public static Intent getIntent(Context context, String url) {
        return url.contains("youtube.com") ? new Intent(Intent.ACTION_VIEW, Uri.parse(url)) :
                url.startsWith("tel:") ? new Intent(Intent.ACTION_DIAL).setData(Uri.parse(url))
                        : new Intent(context, BrowserActivity.class).putExtra(ARG_URL, url);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.browser_activity);
        // The action bar exists here only because setContentView ran setupToolbar, which found
        // R.id.toolbar in browser_activity and installed it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        String url = getIntent().getStringExtra(ARG_URL);

        // The tag "BrowserFragment" is also the analytics event name that BaseFragment logs on
        // creation.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_holder, BrowserFragment.getInstance(url), "BrowserFragment").commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is added only when the flag is on and the URL holds the subscriptionsByType
        // path. Up and home icons are then hidden, so the page behaves as a top-level screen.
        // Search and cart visibility come from app settings and a resource flag.
        if (App.isHanzaMedia() && getIntent().getStringExtra(ARG_URL) != null && Objects.requireNonNull(getIntent().getStringExtra(ARG_URL)).contains("/api/v1/android/subscriptionsByType/")) {
            getMenuInflater().inflate(R.menu.home_pages, menu);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            menu.findItem(R.id.action_right_search).setVisible(App.INSTANCE.settings.options.showSearchButton);
            menu.findItem(R.id.action_right_cart).setVisible(getResources().getBoolean(R.bool.show_cart));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is passed to BaseActivity, which calls onBackPressed. Search opens a new instance
        // through start, so the search URL goes through the same routing. Every other id is
        // consumed here by returning true.
        switch (item.getItemId()) {
            case android.R.id.home:
                return super.onOptionsItemSelected(item);
            case R.id.action_right_search:
                start(this, IntentUtil.getSearchIntentUrl());
                break;
            case R.id.action_right_cart:
                showCartWebView();
        }
        return true;
    }


    /**
     * A logged-out user only gets the logged_in toast. For a logged-in user, a request model is
     * built whose success callback shows response.message when it is non-empty, and otherwise
     * loads response.html into the fragment's WebView with no base URL. The error callback only
     * makes that WebView visible.
     */
    private void showCartWebView() {
        if (UserAuth.isLoggedIn(this)) {
            RequestModel<CartResponse> requestModel = new RequestModel<CartResponse>(this, Request.Method.POST,
                    "https://cart.example/api/v1/android/cart",
                    CartResponse.class, response -> {
                if (!TextUtils.isEmpty(response.message)) {
                    Toast.makeText(this, response.message, Toast.LENGTH_SHORT).show();
                } else {
                    ((BrowserFragment)Objects.requireNonNull(getSupportFragmentManager().findFragmentById(R.id.fragment_holder))).webView.loadDataWithBaseURL(null, response.html, "text/html", "utf-8", null);
                }
            }, error -> {
                ((BrowserFragment)Objects.requireNonNull(getSupportFragmentManager().findFragmentById(R.id.fragment_holder))).webView.setVisibility(View.VISIBLE);
            }) {
            };
        } else Toast.makeText(this, getResources().getString(R.string.logged_in), Toast.LENGTH_SHORT).show();
    }
}
