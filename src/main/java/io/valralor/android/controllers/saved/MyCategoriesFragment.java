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
import io.valralor.android.controllers.BrowserActivity;
import io.valralor.android.controllers.saved.model.SavedCategory;

/**
 * My categories: the categories saved from scanned QR codes; a tap opens the category page.
 */
public class MyCategoriesFragment extends BaseFragment {
    private static final String TAG = "MyCategoriesFragment";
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
        listView.setAdapter(new SavedListAdapter<SavedCategory>(DBSavedCategories.getInstance(getContext()).getAll(),
                R.string.saved_categories_list_empty) {
            @Override
            String title(SavedCategory item) {
                return item.title;
            }

            @Override
            String image(SavedCategory item) {
                return item.featuredImage;
            }

            @Override
            void onItemClick(SavedCategory item) {
                BrowserActivity.start(getContext(), item.url);
            }
        });
    }
}
