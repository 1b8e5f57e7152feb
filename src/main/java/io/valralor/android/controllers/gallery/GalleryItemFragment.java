/*
 * Displays one image whose URL is passed to newInstance and kept in the fragment arguments, so it
 * survives recreation. Glide loads it into the image view once the view exists.
 */
package io.valralor.android.controllers.gallery;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import io.valralor.android.R;
import io.valralor.android.controllers.BaseFragment;

/**
 * One gallery image.
 */
public class GalleryItemFragment extends BaseFragment {

    private static final String TAG = "GalleryItemFragment";
    private static final String ARG_IMAGE_URL = "ARG_IMAGE_URL";

    public static GalleryItemFragment newInstance(String imageUrl) {
        GalleryItemFragment fragment = new GalleryItemFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE_URL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gallery_item_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");
        ImageView imageView = view.findViewById(R.id.gallery_item_image);
        // Glide.with(this) ties the request to this fragment's lifecycle, so loading stops when
        // the fragment is destroyed.
        Glide.with(this).load(getArguments().getString(ARG_IMAGE_URL)).into(imageView);
    }
}
