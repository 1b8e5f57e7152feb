package io.valralor.android.controllers.saved;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.valralor.android.R;
import io.valralor.android.controllers.BaseFragment;
import io.valralor.android.controllers.articles.ArticlesActivity;
import io.valralor.android.request.model.ArticleDetails;

/**
 * My content: the saved articles, newest first; a tap opens the article.
 */
public class SavedArticlesFragment extends BaseFragment {
    private static final String TAG = "SavedArticlesFragment";
    private RecyclerView listView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.saved_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");
        listView = view.findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onResume() {
        super.onResume();
        listView.setAdapter(new SavedListAdapter<ArticleDetails>(DBSavedArticles.getInstance(getContext()).getAll(),
                R.string.saved_articles_list_empty) {
            @Override
            String title(ArticleDetails item) {
                return item.title;
            }

            @Override
            String image(ArticleDetails item) {
                return null;
            }

            @Override
            void onItemClick(ArticleDetails item) {
                ArticlesActivity.start(getContext(), item.id);
            }
        });
    }
}
