/*
 * Fills the shared saved list from DBSavedCategories, reading every row each time adapter is
 * called. Each row shows the category's title and featured image, and a tap opens the category URL
 * in BrowserActivity.
 */
package io.valralor.android.controllers.saved;

import io.valralor.android.R;
import io.valralor.android.controllers.BrowserActivity;
import io.valralor.android.controllers.saved.model.SavedCategory;

/**
 * My categories: the categories saved from scanned QR codes; a tap opens the category page.
 */
public class MyCategoriesFragment extends SavedListFragment {

    @Override
    SavedListAdapter<?> adapter() {
        // An empty table gives the single row with saved_categories_list_empty.
        return new SavedListAdapter<SavedCategory>(DBSavedCategories.getInstance(getContext()).getAll(),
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
        };
    }
}
