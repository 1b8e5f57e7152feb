/*
 * Loads the page for a scanned category into a WebView. The URL argument goes to a RequestModel
 * with two callbacks. On success the response's url is loaded, or its message is shown, and the
 * category is saved to DBSavedCategories. On error the argument itself is loaded, with "/html"
 * appended unless it already ends in "html". A WebViewClient shows the progress bar while a page
 * loads, pull-to-refresh reloads the current page, and a JSInterfaceBase is exposed to page
 * scripts as "WAI".
 */
package io.valralor.android.controllers;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;

import io.valralor.android.R;
import io.valralor.android.controllers.saved.DBSavedCategories;
import io.valralor.android.request.RequestModel;
import io.valralor.android.request.model.MapAppArticleResponse;
import io.valralor.android.request.model.QRScannerResponse;
import io.valralor.android.utils.JSInterfaceBase;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class ResultFragment extends BaseFragment {



    /**
     * Key shared by getInstance, which stores the URL, and onViewCreated, which reads it.
     */
    private static final String ARG_URL = "ARG_URL";

    private String TAG = "ResultFragment";

    /**
     * Set in onViewCreated and shown or hidden by the WebViewClient below.
     */
    View progressBar;
    public static ResultFragment getInstance(String url) {
        ResultFragment buildFragment = new ResultFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        buildFragment.setArguments(args);
        return buildFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.web_fragment_base, container, false);
    }

    public WebView webView;
    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");

        // Without arguments nothing is set up: no request is made and no listeners or clients are
        // attached.
        if (getArguments() != null) {
            webView = view.findViewById(R.id.webView);
            progressBar = view.findViewById(R.id.progressBar);
            final String url = getArguments().getString(ARG_URL);
            webView.setVisibility(View.VISIBLE);
            webView.setVerticalScrollBarEnabled(false);
            // On API 24 and below the WebView is set to draw without an offscreen layer.
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                webView.setLayerType(View.LAYER_TYPE_NONE, null);
            }

            new RequestModel<QRScannerResponse>(getActivity(), Request.Method.GET, url, QRScannerResponse.class,
                    response -> {
                        try {
                            // A url in the response takes priority; when it is absent, the
                            // server's message is shown as a toast, and the category is still
                            // saved below.
                            if (response.url!= null) {
                                Log.e("TAG", "Received URL is " + response.url);
                                webView.loadUrl(response.url);
                            }

                            else
                                Toast.makeText(getContext(),response.message,Toast.LENGTH_SHORT).show();

                            String catId = "0";

                            try {
                                // The id is the last path segment, for example ".../category/42"
                                // gives "42"; split drops trailing empty strings, so ".../42/"
                                // also gives "42". The parse only checks that it is numeric: "abc"
                                // shows a toast and returns before saving, and a null url keeps
                                // "0".
                                catId = url != null ? url.split("/")[url.split("/").length - 1] : catId;
                                Integer.parseInt(catId);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                Toast.makeText(getContext(),"Category id isn't a number!",Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Any exception here, such as from a null response.type, reaches the
                            // outer catch and is only logged, so nothing is saved.
                            DBSavedCategories.getInstance(getContext())
                                    .save(
                                        catId,
                                    2,
                                    response.type.toString(),
                                            response.url,
                                            response.featuredImage,
                                    "category "+catId
                                    );

                        } catch (Exception e){
                            Log.e("TAG", "exception at parseURL "+e.getMessage());
                        }
                    }, e -> {
                // Error path: the scanned URL is shown directly as a page.
                Log.e("TAG", "OnError Called " + e.toString());
                webView.setVisibility(View.VISIBLE);

                try {
                    // For example ".../page.html" loads as it is, while ".../42" becomes
                    // ".../42/html"; a null url throws, and the exception is logged.
                    if(url.endsWith("html"))
                        webView.loadUrl(url);
                    else
                        webView.loadUrl(url+"/html");
                } catch (Exception es){
                    Log.e("TAG", "exception at loadurl" + es.getMessage());
                }

            }){};

            SwipeRefreshLayout pullToRefresh = view.findViewById(R.id.swipeContainer);
            pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Reloads whatever page the WebView currently shows and does not repeat the
                    // RequestModel call; the spinner is cleared at once rather than when loading
                    // ends.
                    webView.reload();
                    SwipeRefreshLayout pullToRefresh = view.findViewById(R.id.swipeContainer);
                    pullToRefresh.setRefreshing(false);
                }
            });


            // Scripts in loaded pages can call the interface's annotated methods through the
            // global name WAI.
            webView.addJavascriptInterface(new JSInterfaceBase(getActivity(), webView){}, "WAI");
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Shown for every navigation, including links followed inside the page, and
                    // hidden again in onPageFinished.
                    ResultFragment.this.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    ResultFragment.this.progressBar.setVisibility(View.GONE);
                }
            });
        }

    }


    /**
     * Retrofit declaration for GET getArticle/{articleId}, with the int id substituted into the
     * path.
     */
    interface GetArticlesFromCategory{
        @GET("getArticle/{articleId}")
        Call<MapAppArticleResponse> getArticlesFromCategory(
            @Path("articleId") int articleId
        );
    }

}
