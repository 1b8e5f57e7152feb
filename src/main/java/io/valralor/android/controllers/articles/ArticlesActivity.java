/*
 * Opens one article by id, optionally with related articles passed as a serializable array, and
 * pages through them. The first entry is a stub holding only the id, and the others are the
 * related details as passed. A state pager adapter creates an ArticlePageFragment for each entry
 * and records the attached pages by position in a SparseArray. currentArticle, the menu actions
 * and font-size changes all read that map. A page either shows html it already holds or fetches
 * the article by id, falling back to a saved copy. When a page shows content it sets its article
 * and invalidates the menu, and each page change invalidates the menu too.
 */
package io.valralor.android.controllers.articles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;

import io.valralor.android.App;
import io.valralor.android.R;
import io.valralor.android.controllers.BaseActivity;
import io.valralor.android.controllers.BaseFragment;
import io.valralor.android.controllers.BrowserActivity;
import io.valralor.android.controllers.gallery.GalleryActivity;
import io.valralor.android.controllers.saved.DBSavedArticles;
import io.valralor.android.request.RequestModel;
import io.valralor.android.request.model.ArticleDetails;
import io.valralor.android.ui.LinkCheckingWebViewClient;
import io.valralor.android.utils.CommError;
import io.valralor.android.utils.FontSizeUtils;
import io.valralor.android.utils.IntentUtil;
import io.valralor.android.utils.JSInterfaceBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows an article by id, and with related articles pages through it and each of them. The menu
 * acts on the article of the current page.
 */
public class ArticlesActivity extends BaseActivity implements FontSizeUtils.OnFontSizeChangedListener {

    public static final String ARG_ARTICLE = "ARG_ARTICLE";
    public static final String ARG_RELATED = "ARG_RELATED";
    private static final String TAG = "ArticlesActivity";
    /**
     * The article id is appended directly to this path to form the request URL in load.
     */
    private static final String ARTICLE_URL = "https://api.newsroom.example/api/v1/android/getArticle/";
    private static final String COMMENTS_URL = "https://talk.comments.example/embed/stream?id=";

    private ViewPager pager;
    private final List<ArticleDetails> articles = new ArrayList<>();
    private final SparseArray<ArticlePageFragment> pages = new SparseArray<>();

    public static Intent getIntent(Context context, int articleId) {
        return getIntent(context, articleId, null);
    }

    public static Intent getIntent(Context context, int articleId, ArticleDetails[] related) {
        Intent intent = new Intent(context, ArticlesActivity.class).putExtra(ARG_ARTICLE, articleId);
        // A null or empty related array is not put in the extras, so onCreate then builds a
        // single-page pager.
        if (related != null && related.length > 0) {
            intent.putExtra(ARG_RELATED, related);
        }
        return intent;
    }

    public static void start(Context context, int articleId) {
        start(context, articleId, null);
    }

    public static void start(Context context, int articleId, ArticleDetails[] related) {
        Intent intent = getIntent(context, articleId, related);
        // Android requires NEW_TASK when an activity is started from a context that is not an
        // Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.articles_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ArticleDetails first = new ArticleDetails();
        // This entry has only an id (0 when the extra is missing) and no html, so its fragment
        // will load it by id.
        first.id = getIntent().getIntExtra(ARG_ARTICLE, 0);
        articles.add(first);
        // After a parcel round trip the array comes back as Object[].
        Object related = getIntent().getSerializableExtra(ARG_RELATED);
        if (related instanceof Object[]) {
            for (Object article : (Object[]) related) {
                // Elements that are not ArticleDetails are skipped instead of failing the cast.
                if (article instanceof ArticleDetails) {
                    articles.add((ArticleDetails) article);
                }
            }
        }

        pager = findViewById(R.id.article_pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return ArticlePageFragment.newInstance(articles.get(position));
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // This runs for new fragments and for fragments the manager restored, where
                // getItem is not called, so the map always holds the fragment that is actually
                // attached at each position.
                ArticlePageFragment page = (ArticlePageFragment) super.instantiateItem(container, position);
                pages.put(position, page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Removed before the fragment is torn down, so the map only holds attached pages.
                pages.remove(position);
                super.destroyItem(container, position, object);
            }

            @Override
            public int getCount() {
                return articles.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The visible menu items depend on the current page's article, so they are
                // recomputed.
                invalidateOptionsMenu();
            }
        });
    }

    private ArticleDetails currentArticle() {
        // Returns null while the current page is not attached yet, or while its article has not
        // been shown, because page.article is set only in show.
        ArticlePageFragment page = pages.get(pager.getCurrentItem());
        return page == null ? null : page.article;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.article, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        ArticleDetails article = currentArticle();
        // The zoom item shows only when showArticleZoom is explicitly true. Comments are hidden
        // only when disableComments is explicitly true, so a null option keeps them visible.
        menu.findItem(R.id.action_font_size).setVisible(Boolean.TRUE.equals(App.INSTANCE.settings.options.showArticleZoom));
        menu.findItem(R.id.action_comments).setVisible(!Boolean.TRUE.equals(App.INSTANCE.settings.options.disableComments));
        // The gallery item needs at least one image in the shown article.
        menu.findItem(R.id.action_gallery).setVisible(article != null && article.gallery != null
                && article.gallery.images != null && !article.gallery.images.isEmpty());
        // Save stays hidden until the current page has shown its article.
        menu.findItem(R.id.action_save).setVisible(article != null);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                IntentUtil.shareWebPage(this, currentArticle());
                return true;
            case R.id.action_comments:
                // The id comes from the articles list, which is known before the page has loaded,
                // unlike currentArticle.
                BrowserActivity.start(this, COMMENTS_URL + articles.get(pager.getCurrentItem()).id);
                return true;
            case R.id.action_gallery:
                GalleryActivity.start(this, currentArticle().gallery);
                return true;
            case R.id.action_save:
                // save returns false when the insert fails, and the toast reports either outcome.
                boolean saved = DBSavedArticles.getInstance(this).save(currentArticle());
                Toast.makeText(this, saved ? R.string.article_saved : R.string.article_save_failed, Toast.LENGTH_SHORT).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onFontSizeChanged(int textZoom) {
        for (int i = 0; i < pages.size(); i++) {
            // Only attached pages are updated; pages created later take the zoom from
            // FontSizeUtils in onViewCreated.
            pages.valueAt(i).setTextZoom(textZoom);
        }
    }

    /**
     * One article: shown from the given details when they hold html, else loaded by id; a saved
     * copy stands in when loading fails.
     */
    public static class ArticlePageFragment extends BaseFragment {

        private static final String TAG = "ArticlePageFragment";
        private static final String ARG_DETAILS = "ARG_DETAILS";
        private WebView webView;
        private View progressBar;
        /**
         * Set only in show, so it stays null until content is displayed; the activity reads it for
         * its menu actions.
         */
        ArticleDetails article;

        static ArticlePageFragment newInstance(ArticleDetails details) {
            ArticlePageFragment fragment = new ArticlePageFragment();
            Bundle args = new Bundle();
            // The details travel as a Serializable argument so a recreated fragment can rebuild
            // itself from them.
            args.putSerializable(ARG_DETAILS, details);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.article_page, container, false);
        }

        @Override
        public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            Log.d(TAG, "onViewCreated");
            webView = view.findViewById(R.id.article_web_view);
            progressBar = view.findViewById(R.id.article_progress_bar);
            // The zoom is applied before anything loads, so content first renders at the saved
            // size.
            setTextZoom(FontSizeUtils.getInstance(getContext()).getTextZoom());
            // An empty anonymous subclass of JSInterfaceBase is exposed to page script under the
            // name WAI.
            webView.addJavascriptInterface(new JSInterfaceBase(getActivity(), webView) {
            }, "WAI");
            webView.setWebViewClient(new LinkCheckingWebViewClient(progressBar));

            ArticleDetails details = (ArticleDetails) getArguments().getSerializable(ARG_DETAILS);
            // With html already present, as for related articles, no request is made. When
            // loadArticleFromUrl is explicitly true, details.url is loaded instead of the html.
            if (!TextUtils.isEmpty(details.html)) {
                show(details, Boolean.TRUE.equals(App.INSTANCE.settings.options.loadArticleFromUrl));
            } else {
                load(details.id);
            }
        }

        void setTextZoom(int textZoom) {
            webView.getSettings().setTextZoom(textZoom);
        }

        private void load(int id) {
            progressBar.setVisibility(View.VISIBLE);
            // Both callbacks check isAdded first, because the fragment may be detached by the time
            // the request returns and its views and context would then be gone.
            new RequestModel<ArticleDetails>(getContext(), Request.Method.GET, ARTICLE_URL + id, ArticleDetails.class,
                    response -> {
                        if (isAdded()) {
                            show(response, Boolean.TRUE.equals(App.INSTANCE.settings.options.loadArticleFromUrl));
                        }
                    },
                    error -> {
                        if (!isAdded()) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        // On failure, a saved copy with the same id is shown from its stored html
                        // and never from its url, whatever loadArticleFromUrl says.
                        ArticleDetails saved = DBSavedArticles.getInstance(getContext()).get(id);
                        if (saved != null) {
                            show(saved, false);
                        } else {
                            // This toast appears only when there is no saved copy to fall back to.
                            Toast.makeText(getContext(), CommError.volleyErrorToString(error), Toast.LENGTH_SHORT).show();
                        }
                    });
        }

        private void show(ArticleDetails details, boolean fromUrl) {
            Log.d(TAG, "show: " + details.id);
            article = details;
            if (fromUrl) {
                webView.loadUrl(details.url);
            } else {
                // Using the url as the base URL makes relative links and resources in the html
                // resolve against the article's address.
                webView.loadDataWithBaseURL(details.url, details.html, "text/html", "utf-8", null);
            }
            // Re-runs onPrepareOptionsMenu now that currentArticle can return this article.
            requireActivity().invalidateOptionsMenu();
        }
    }
}
