/*
 * Bridges a WebView page to native app actions: JavaScript in the page calls the
 * @JavascriptInterface methods to open screens, play media, share, manage favorites and the cart,
 * and swap the page's HTML. Most methods send an HTTP request through RequestModel with Volley
 * listeners, then react in those listeners with a toast, a new activity, or new content loaded
 * into webView. All work goes through the Context passed in, and HomeActivity gets special
 * handling for hiding its progress bar. openArticle alone uses Retrofit through GetDataService.
 * Logged-in checks through UserAuth come before every favorite and cart request.
 */
package io.valralor.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import io.valralor.android.App;
import io.valralor.android.R;
import io.valralor.android.controllers.BrowserActivity;
import io.valralor.android.controllers.HomeActivity;
import io.valralor.android.controllers.articles.ArticlesActivity;
import io.valralor.android.controllers.issues.IssuesActivity;
import io.valralor.android.controllers.issues.model.IssueResponse;
import io.valralor.android.request.RequestModel;
import io.valralor.android.request.model.AddToCartResponse;
import io.valralor.android.request.model.BaseResponse;
import io.valralor.android.request.model.CartResponse;
import io.valralor.android.request.model.CategoryDetails;
import io.valralor.android.request.model.OpenMatchResponse;
import io.valralor.android.request.model.OpenRosterResponse;
import io.valralor.android.request.model.RelatedArticlesResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class JSInterfaceBase {

    /**
     * Used for every toast, resource string, request and activity start; its runtime type picks
     * branches, as Activity in beforeUnloadPage and HomeActivity in the issue and home methods.
     */
    private Context context;
    /**
     * Stays null when the one-argument constructor is used, so callers of the methods that load
     * HTML into it or show it need the two-argument form.
     */
    private WebView webView;

    private static String previousUrl = "";

    public JSInterfaceBase(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    public JSInterfaceBase(Context context) {
        this.context = context;
    }

    /**
     * Looks up related articles before opening the article, so the screen can be shown with them;
     * the article opens in every outcome, with or without the related list.
     */
    @JavascriptInterface
    public void openArticle(int articleId) {
        RetrofitInstance.getRetrofitInstance()
                .create(GetDataService.class).
                getRelatedArticlesRetrofit(articleId).enqueue(new Callback<RelatedArticlesResponse>() {
            @Override
            public void onResponse(Call<RelatedArticlesResponse> call, Response<RelatedArticlesResponse> response) {
                // A null body, such as from a non-success HTTP status, opens the article without
                // related items, the same as a network failure in onFailure.
                if (response.body() != null)
                    ArticlesActivity.start(context, articleId, response.body().result);
                else ArticlesActivity.start(context, articleId);

            }

            @Override
            public void onFailure(Call<RelatedArticlesResponse> call, Throwable t) {
                Log.d("JSIB", "openArticle: error = " + t.toString());
                ArticlesActivity.start(context, articleId);
            }
        });


    }

    @JavascriptInterface
    public void url(String url) {
        Log.d("JSInterfaceBase", "url: ");

        BrowserActivity.start(context, url);

    }

    /**
     * Closes the hosting screen when the page unloads; with a non-Activity context nothing
     * happens.
     */
    @JavascriptInterface
    public void beforeUnloadPage() {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Only the exact, case-sensitive string "youtube" goes to the YouTube path; any other value
     * treats videoId as a full URL to open. type must be non-null, since equals is called on it.
     */
    @JavascriptInterface
    public void video(String type, String videoId) {
        if (type.equals("youtube")) {
            playYouTubeVideo(videoId);
        } else playVideo(videoId);
    }

    /**
     * Opens the given string as a URI in a browsable activity; clearing the component and selector
     * leaves the choice to the system's intent resolution, and CATEGORY_BROWSABLE limits it to
     * activities that accept browsable links. Returns false when nothing can handle it, and
     * callers here ignore the result.
     */
    private boolean playVideo(String videoId) {

        Intent browseintent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoId));
        browseintent.addCategory(Intent.CATEGORY_BROWSABLE);
        browseintent.setComponent(null);
        browseintent.setSelector(null);
        try {
            context.startActivity(browseintent);
            return true;

        } catch (ActivityNotFoundException ex) {
            return false;
        }
    }

    @JavascriptInterface
    public void share(String url) {


        IntentUtil.shareWebPage(context, url);

    }


    private void playYouTubeVideo(String videoId) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("vnd.youtube:" + videoId));
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Uri uri = Uri.parse("http://youtu.be/" + videoId);
            playVideo(uri.toString());
        }
    }


    /**
     * The player activity is loaded by class name at runtime, so if that class is not in the app
     * the ClassNotFoundException is only printed and nothing opens. REORDER_TO_FRONT brings an
     * already running player to the front instead of stacking a new one, and the "base" extra
     * gives it the API base address.
     */
    @JavascriptInterface
    public void openPlayer(String streamUrl, String imageUrl, String title, String artist, String id) {
        try {
            Intent main = new Intent(context, Class.forName("io.appworks.player.PlayerActivity"));
            main.putExtra("streamUrl", streamUrl);
            main.putExtra("imageUrl", imageUrl);
            main.putExtra("title", title);
            main.putExtra("artist", artist);
            main.putExtra("id", id);
            main.putExtra("base", "https://portal-one.example/api/v1/android/");
            main.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(main);
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }
    }


    @JavascriptInterface
    public void openIssue(String issueId) {

        // An App flag picks which of two API bases serves the issue; the issue id is appended as a
        // path segment.
        String baseUrl = App.isHanzaMedia() ? "https://press-two.example/api/v1/android/" : "https://portal-one.example/api/v1/android/";
        new RequestModel<IssueResponse>(context, Request.Method.POST, baseUrl + "getIssue/" + issueId, IssueResponse.class, response -> {
            // A non-null message means no issue to show: the progress bar is hidden and the
            // message is toasted instead of opening IssuesActivity.
            if (response.message != null) {
                // Hides the progress bar on whichever HomeActivity fragment is present, preferring
                // the bottom-menu's current fragment over menuPagesFragment's selected one; for
                // other contexts no bar is touched.
                if (context instanceof HomeActivity && ((HomeActivity) context).menuPagesWithBottom != null && ((HomeActivity) context).menuPagesWithBottom.currentFrag != null) {
                    ((HomeActivity) context).menuPagesWithBottom.currentFrag.showProgressBarOnUIThread(false);
                } else if (context instanceof HomeActivity && ((HomeActivity) context).menuPagesFragment != null && ((HomeActivity) context).menuPagesFragment.fragmentToSelect != null) {
                    ((HomeActivity) context).menuPagesFragment.fragmentToSelect.showProgressBarOnUIThread(false);
                }
                Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show();
            } else
                IssuesActivity.start(context, response);

        }, error -> {

            if (context instanceof HomeActivity && ((HomeActivity) context).menuPagesWithBottom != null && ((HomeActivity) context).menuPagesWithBottom.currentFrag != null) {
                ((HomeActivity) context).menuPagesWithBottom.currentFrag.showProgressBarOnUIThread(false);
            } else if (context instanceof HomeActivity && ((HomeActivity) context).menuPagesFragment != null && ((HomeActivity) context).menuPagesFragment.fragmentToSelect != null) {
                ((HomeActivity) context).menuPagesFragment.fragmentToSelect.showProgressBarOnUIThread(false);
            }
            Toast.makeText(context, context.getResources().getString(R.string.error_loading_issue), Toast.LENGTH_SHORT).show();
        });

    }

    @JavascriptInterface
    public void openIssues(String id) {
        // Same flow as openIssue but with a single fixed base, and on success the returned HTML
        // replaces the WebView content instead of opening a new screen.
        new RequestModel<CartResponse>(context, Request.Method.POST, "https://portal-one.example/api/v1/android/getIssues/" + id, CartResponse.class, response -> {
            if (response.message != null) {
                if (context instanceof HomeActivity && ((HomeActivity) context).menuPagesWithBottom != null && ((HomeActivity) context).menuPagesWithBottom.currentFrag != null) {
                    ((HomeActivity) context).menuPagesWithBottom.currentFrag.showProgressBarOnUIThread(false);
                } else if (context instanceof HomeActivity && ((HomeActivity) context).menuPagesFragment != null && ((HomeActivity) context).menuPagesFragment.fragmentToSelect != null) {
                    ((HomeActivity) context).menuPagesFragment.fragmentToSelect.showProgressBarOnUIThread(false);
                }
                Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show();
            } else
                webView.loadDataWithBaseURL(null, response.html, "text/html", "utf-8", null);

        }, error -> {

            if (context instanceof HomeActivity && ((HomeActivity) context).menuPagesWithBottom != null && ((HomeActivity) context).menuPagesWithBottom.currentFrag != null) {
                ((HomeActivity) context).menuPagesWithBottom.currentFrag.showProgressBarOnUIThread(false);
            } else if (context instanceof HomeActivity && ((HomeActivity) context).menuPagesFragment != null && ((HomeActivity) context).menuPagesFragment.fragmentToSelect != null) {
                ((HomeActivity) context).menuPagesFragment.fragmentToSelect.showProgressBarOnUIThread(false);
            }
            Toast.makeText(context, context.getResources().getString(R.string.error_loading_issues), Toast.LENGTH_SHORT).show();
        });

    }

    /**
     * Article favorites send "favorite"/"unfavorite" while category favorites send
     * "favourite"/"unfavourite"; each action string goes to the server exactly as written.
     */
    @JavascriptInterface
    public void addFavoriteArticles(String id) {
        if (!UserAuth.isLoggedIn(context)) {
            Toast.makeText(context, context.getResources().getString(R.string.logged_in), Toast.LENGTH_SHORT).show();
        } else
            toggleFavoriteArticles(id, "favorite");
    }

    @JavascriptInterface
    public void removeFavoriteArticles(String id) {
        if (!UserAuth.isLoggedIn(context)) {
            Toast.makeText(context, context.getResources().getString(R.string.logged_in), Toast.LENGTH_SHORT).show();
        } else
            toggleFavoriteArticles(id, "unfavorite");
    }

    @JavascriptInterface
    public void favorites(String id) {
        if (!UserAuth.isLoggedIn(context)) {
            Toast.makeText(context, context.getResources().getString(R.string.logged_in), Toast.LENGTH_SHORT).show();
        } else
            toggleFavorite(id, "favourite");
    }

    @JavascriptInterface
    public void removeFavorites(String id) {
        if (!UserAuth.isLoggedIn(context)) {
            Toast.makeText(context, context.getResources().getString(R.string.logged_in), Toast.LENGTH_SHORT).show();
        } else
            toggleFavorite(id, "unfavourite");
    }

    @JavascriptInterface
    public void getCategory(int id) {
        // The response only carries a URL, which the WebView then navigates to; errors are shown
        // as text built by CommError.
        new RequestModel<CategoryDetails>(context, Request.Method.GET, "https://portal-one.example/api/v1/android/getCategory/" + id, CategoryDetails.class, response -> {

            webView.loadUrl(response.url);

        }, error -> {
            Toast.makeText(context, CommError.volleyErrorToString(error), Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Posts form fields to the favorites endpoint; e.g. ("12", "favourite") sends action=favourite
     * and category_id=12. Only a non-empty server message is toasted, and failures make the
     * WebView visible and toast the error text.
     */
    public void toggleFavorite(String id, String action) {
        new RequestModel<BaseResponse>(context, Request.Method.POST, "https://portal-one.example/api/v1/android/favorites", BaseResponse.class, response -> {
            if (!TextUtils.isEmpty(response.message)) {
                Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            webView.setVisibility(View.VISIBLE);
            Toast.makeText(context, CommError.volleyErrorToString(error), Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = super.getParams();
                // The parent may return null for params, so a new map is made before the two
                // fields are added.
                if (params == null)
                    params = new HashMap<>();
                params.put("action", action);
                params.put("category_id", id);
                return params;
            }
        };
    }

    /**
     * Same as toggleFavorite but for articles: it posts to favoriteArticles and sends the id as
     * article_id.
     */
    public void toggleFavoriteArticles(String id, String action) {
        new RequestModel<BaseResponse>(context, Request.Method.POST, "https://portal-one.example/api/v1/android/favoriteArticles", BaseResponse.class, response -> {
            if (!TextUtils.isEmpty(response.message)) {
                Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            webView.setVisibility(View.VISIBLE);
            Toast.makeText(context, CommError.volleyErrorToString(error), Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = super.getParams();
                if (params == null)
                    params = new HashMap<>();
                params.put("action", action);
                params.put("article_id", id);
                return params;
            }
        };
    }

    /**
     * The returned HTML is loaded with a null base URL, so relative links in it have no base to
     * resolve against.
     */
    @JavascriptInterface
    public void openMatch(String id) {
        new RequestModel<OpenMatchResponse>(context, Request.Method.GET, "https://portal-one.example/api/v1/android/openMatch/" + id, OpenMatchResponse.class, response -> {
            webView.loadDataWithBaseURL(null, response.html, "text/html", "utf-8", null);
        }, error -> {
            // The error toast shows the Volley error text plus the id, to tell which match failed.
            Toast.makeText(context, error.toString() + ", matchId = " + id, Toast.LENGTH_SHORT).show();
            error.printStackTrace();
        });
    }

    @JavascriptInterface
    public void openRoster(String id) {
        new RequestModel<OpenRosterResponse>(context, Request.Method.GET, "https://portal-one.example/api/v1/android/openRoster/" + id, OpenRosterResponse.class, response -> {
            webView.loadDataWithBaseURL(null, response.html, "text/html", "utf-8", null);
        }, error -> {
            Toast.makeText(context, error.toString() + ", matchId = " + id, Toast.LENGTH_SHORT).show();
            error.printStackTrace();
        });
    }

    /**
     * Loads box-score HTML for the id into the WebView; its logs and error toast reuse the
     * openMatch labels.
     */
    @JavascriptInterface
    public void openBoxScore(String id) {
        Log.d("JSIB", "openMatch: id = " + id);
        new RequestModel<OpenMatchResponse>(context, Request.Method.GET, "https://portal-one.example/api/v1/android/openBoxScore/" + id, OpenMatchResponse.class, response -> {
            Log.d("JSIB", "openMatch: html = " + response.html);

            webView.loadDataWithBaseURL(null, response.html, "text/html", "utf-8", null);
        }, error -> {
            Log.d("JSIB", "openMatch: " + error.networkResponse);
            Toast.makeText(context, error.toString() + ", matchId = " + id, Toast.LENGTH_SHORT).show();
            error.printStackTrace();
        });
    }

    @JavascriptInterface
    public void addToCart(String id) {
        if (UserAuth.isLoggedIn(context)) {
            // Login is checked before sending; the server may return a triggerCart HTML fragment
            // that replaces the page, and its message is toasted in either case.
            new RequestModel<AddToCartResponse>(context, Request.Method.POST, "https://portal-one.example/api/v1/android/addToCart/" + id, AddToCartResponse.class, new com.android.volley.Response.Listener<AddToCartResponse>() {
                @Override
                public void onResponse(AddToCartResponse response) {
                    if (response.triggerCart != null)
                        webView.loadDataWithBaseURL(null, response.triggerCart, "text/html", "utf-8", null);
                    Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show();
                }
            }, new com.android.volley.Response.ErrorListener() {
                // Failures only make the WebView visible; no error is shown to the user.
                @Override
                public void onErrorResponse(VolleyError error) {
                    webView.setVisibility(View.VISIBLE);
                }
            }) {
            };
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.logged_in), Toast.LENGTH_SHORT).show();
        }

    }

    @JavascriptInterface
    public void cart() {
        if (UserAuth.isLoggedIn(context)) {
            // A non-empty message is treated as the whole outcome and is toasted; otherwise the
            // cart HTML replaces the page.
            new RequestModel<CartResponse>(context, Request.Method.POST, "https://portal-one.example/api/v1/android/cart", CartResponse.class,
                    new com.android.volley.Response.Listener<CartResponse>() {
                        @Override
                        public void onResponse(CartResponse response) {
                            if (!TextUtils.isEmpty(response.message)) {
                                Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show();
                            } else {
                                // Builds a BrowserActivity intent from the HTML only to log its
                                // extras; it is not started.
                                Log.d("JSIB", "onResponse: intent = " + BrowserActivity.getIntent(context, response.html).getExtras().toString());

                                webView.loadDataWithBaseURL(null, response.html, "text/html", "utf-8", null);
                            }

                        }
                    }, error -> {
                webView.setVisibility(View.VISIBLE);
            }) {
            };
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.logged_in), Toast.LENGTH_SHORT).show();
        }

    }

    @JavascriptInterface
    public void addToCartNew(String id, String type) {
        if (UserAuth.isLoggedIn(context)) {
            // The type and id form two path segments, e.g. ("5", "issue") posts to
            // addToCartNew/issue/5.
            new RequestModel<AddToCartResponse>(context, Request.Method.POST, "https://portal-one.example/api/v1/android/addToCartNew/" + type + "/" + id, AddToCartResponse.class, response -> {
                if (response.triggerCart != null)
                    webView.loadDataWithBaseURL(null, response.triggerCart, "text/html", "utf-8", null);
                Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show();
            }, error -> {
                webView.setVisibility(View.VISIBLE);
            }) {
            };
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.logged_in), Toast.LENGTH_SHORT).show();
        }

    }

    @JavascriptInterface
    public void openHomeActivity() {
        Log.d("JSInterfaceBase", "openHomeActivity: ");
        // From HomeActivity itself the home screen is recreated in a fresh task, clearing the
        // existing stack; from any other context it is started in a new task with
        // LOGIN_LINK_FROM_ARTICLE set to true.
        if (context instanceof HomeActivity) {
            context.startActivity(new Intent(context, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        } else {
            Intent intent = new Intent(context, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Constants.LOGIN_LINK_FROM_ARTICLE, true);
            context.startActivity(intent);
        }
    }

    /**
     * Retrofit service whose relative path is resolved against the base set up in
     * RetrofitInstance; articleId fills the {articleId} segment.
     */
    interface GetDataService {
        @GET("getRelatedArticles/{articleId}")
        Call<RelatedArticlesResponse> getRelatedArticlesRetrofit(@Path("articleId") int articleId);
    }


}
