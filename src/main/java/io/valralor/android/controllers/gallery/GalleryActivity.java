/*
 * Shows a swipeable set of images from a Gallery passed in the launch intent, with one
 * GalleryItemFragment per image URL. start puts the Gallery into the intent and onCreate reads it
 * back into the gallery field. The pager adapter and showInfo both read that field, and every page
 * selection refreshes the caption and the "n / total" label.
 */
package io.valralor.android.controllers.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import io.valralor.android.R;
import io.valralor.android.request.model.Gallery;

import java.util.Locale;

public class GalleryActivity extends AppCompatActivity {

    private static final String TAG = "GalleryActivity";
    private static final String ARG_GALLERY = "ARG_GALLERY";
    private ViewPager pager;
    private TextView captionLabel;
    private TextView numberLabel;
    private Gallery gallery;

    /**
     * The Gallery travels as an intent extra under ARG_GALLERY, and onCreate reads it back with
     * getSerializableExtra under the same key.
     */
    public static void start(Context context, Gallery gallery) {
        Intent intent = new Intent(context, GalleryActivity.class).putExtra(ARG_GALLERY, gallery);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.gallery_activity);
        gallery = ((Gallery) getIntent().getSerializableExtra(ARG_GALLERY));

        pager = findViewById(R.id.pager);
        captionLabel = findViewById(R.id.image_caption);
        numberLabel = findViewById(R.id.image_number);

        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                // A missing gallery, a missing list or an empty list all give zero pages, so the
                // pager never asks getItem for a position and never touches a null gallery.
                if (gallery == null || gallery.images == null || gallery.images.size() == 0) {
                    return 0;
                } else {
                    return gallery.images.size();
                }
            }

            @Override
            public Fragment getItem(int position) {
                return GalleryItemFragment.newInstance(gallery.images.get(position).imageUrl);
            }
        });

        // The labels are filled for the first page only when there are at least two images; with a
        // single image they keep whatever the layout sets.
        if (gallery != null && gallery.images != null && gallery.images.size() > 1) {
            showInfo(0);
        }

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showInfo(position);
            }
        });
    }

    /**
     * Builds the counter from a 0-based pager position: position 2 in a 5-image gallery shows the
     * localized image string followed by "3 / 5". The caller must ensure that gallery and its
     * image list are non-null.
     */
    private void showInfo(int position) {
        numberLabel.setText(String.format(Locale.getDefault(),
                "%s %d / %d",
                getString(R.string.image),
                position + 1,
                gallery.images.size()));
        captionLabel.setText(gallery.images.get(position).caption);
    }

}
