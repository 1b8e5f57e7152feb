/*
 * Builds share intents for articles and links, and decides whether a tapped link opens in the
 * article screen or in BrowserActivity. checkNewUrl filters the URL and tells the ResponseListener
 * on the main thread that work has started. It then sets up a POST asking the API for an article
 * id that matches the URL. On an answer or an error it signals the end, then opens
 * ArticlesActivity when an id was found and BrowserActivity otherwise. Shared links are either
 * deep links built from resource strings or plain title and URL text.
 */
package io.valralor.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;

import io.valralor.android.R;
import io.valralor.android.controllers.BrowserActivity;
import io.valralor.android.controllers.articles.ArticlesActivity;
import io.valralor.android.request.RequestModel;
import io.valralor.android.request.model.ArticleDetails;
import io.valralor.android.request.model.ArticleSearchResult;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class IntentUtil {

    private static final String TAG = "IntentUtil";

    //sites restricted from checking for articleId
    private static final String[] REDIRECTION_RESTRICT_SITES = {"paypal.com",
            "t.co", "twitter.com", "facebook.com",
            "poll", "laguna", "https://test-wallet.corvuspay.com/"};

    public static void shareWebPage(Context context, ArticleDetails mArticle) {
        Log.d(TAG, "shareWebPage: " + mArticle);
        if (mArticle == null) {
            Toast.makeText(context, context.getResources().getString(R.string.error_sharing_article), Toast.LENGTH_SHORT).show();
            return;
        }
        String url;
        if (context.getResources().getBoolean(R.bool.reader_share_option_active)) {
            url = new Uri.Builder()
                    .scheme(context.getResources().getString(R.string.deep_link_scheme))
                    .authority(context.getResources().getString(R.string.deep_link_host))
                    .appendPath("info.php")
                    .appendQueryParameter("param", String.valueOf(mArticle.id))
                    .build().toString();
        } else {
            url = mArticle.title + " \n" + mArticle.url;
        }
        share(context, url);
        FirebaseAnalytics.logShare(context, mArticle.title);
    }

    public static void shareWebPage(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The whole input link becomes the param value, and Uri.Builder encodes it so characters
        // such as ? and & don't break the query. The url logged afterwards is this built link, not
        // the input.
        url = new Uri.Builder()
                .scheme(context.getResources().getString(R.string.deep_link_scheme))
                .authority(context.getResources().getString(R.string.deep_link_host))
                .appendPath("info.php")
                .appendQueryParameter("param", url)
                .build().toString();
        share(context, url);
        FirebaseAnalytics.logShare(context, url);
    }

    private static void share(Context context, String linkToShare) {
        Intent myIntent = new Intent();
        myIntent.setAction(Intent.ACTION_SEND);
        myIntent.putExtra(Intent.EXTRA_TEXT, linkToShare);
        myIntent.setType("text/plain");
        // The chooser makes the system show the app picker each time instead of going straight to
        // a default share target.
        context.startActivity(Intent.createChooser(myIntent, context.getString(R.string.share)));
    }

    public static boolean isSearchIntentUrl(String url) {
        // True only for non-empty URLs that begin with the prefix returned by getSearchIntentUrl.
        return !TextUtils.isEmpty(url) && url.startsWith(getSearchIntentUrl());
    }

    private static boolean isRedirectionHost(String host) {
        for (String site : REDIRECTION_RESTRICT_SITES) {
            // Substring match, so any host containing an entry counts, subdomains included.
            if (host.contains(site)) {
                return true;
            }
        }
        return false;
    }


    public static void checkNewUrl(Context context, String url, ResponseListener listener) {
        Log.d(TAG, "checkNewUrl: ");
        // On each early return below, neither listener callback fires.
        if (context == null) return;

        try {
            if (TextUtils.isEmpty(url)) return;

            URL u = new URL(url);
            String host = u.getHost();

            if (isRedirectionHost(host)) {
                return;
            }

        } catch (MalformedURLException e) {
            return;
        }

        // Callbacks are posted to the main looper, so listener code can update views whichever
        // thread calls checkNewUrl.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        new RequestModel<ArticleSearchResult>(context,
                Request.Method.POST, "https://api.example/api/v1/android/getArticleId", ArticleSearchResult.class,
                response -> {
                    // onEnd is posted before the next screen is started; a negative answer falls
                    // back to the browser just as an error does.
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onEnd();
                        }
                    });
                    if (response.found) {
                        ArticlesActivity.start(context, response.articleId);
                    } else {
                        Log.d(TAG, "checkNewUrl, response: BrowserActivity.start()");
                        BrowserActivity.start(context, url);
                    }
                },
                error -> {
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onEnd();
                        }
                    });
                    Log.d(TAG, "checkNewUrl, error: BrowserActivity.start()");
                    BrowserActivity.start(context, url);
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley's base getParams returns null, so a new map is made before the url field
                // is added to the POST body.
                Map<String, String> params = super.getParams();

                if (params == null) {
                    params = new HashMap<>();
                }

                params.put("url", url);
                return params;
            }
        };

    }

    public static String getSearchIntentUrl() {
        return "https://api.example/api/v1/android/getSearch?search=";
    }


    /**
     * onStart comes once the URL passes the checks, and onEnd follows on a response or an error;
     * both run on the main thread.
     */
    public interface ResponseListener {
        void onStart();

        void onEnd();
    }

}
