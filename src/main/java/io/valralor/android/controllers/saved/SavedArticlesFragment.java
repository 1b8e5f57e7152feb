/*
 * Gives SavedListFragment an adapter over DBSavedArticles.getAll(), built again on each call. Rows
 * show the article title, and a tap opens ArticlesActivity with the article id.
 */
package io.valralor.android.controllers.saved;

import io.valralor.android.R;
import io.valralor.android.controllers.articles.ArticlesActivity;
import io.valralor.android.request.model.ArticleDetails;

/**
 * My content: the saved articles, newest first; a tap opens the article.
 */
public class SavedArticlesFragment extends SavedListFragment {

    @Override
    SavedListAdapter<?> adapter() {
        return new SavedListAdapter<ArticleDetails>(DBSavedArticles.getInstance(getContext()).getAll(),
                R.string.saved_articles_list_empty) {
            @Override
            String title(ArticleDetails item) {
                return item.title;
            }

            @Override
            String image(ArticleDetails item) {
                // Returning null makes the adapter hide the image view, so these rows show only
                // text.
                return null;
            }

            @Override
            void onItemClick(ArticleDetails item) {
                ArticlesActivity.start(getContext(), item.id);
            }
        };
    }
}
