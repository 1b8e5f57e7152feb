/*
 * Shows one downloaded page image in a PhotoView. The full constructor packs the file path, the
 * page size and the view size into the arguments bundle. The framework keeps that bundle when it
 * recreates the fragment. onCreateView reads the values back, chooses the target size and decodes
 * the file at that size with ImageSaver.decodeSampledBitmapFromFile.
 */
package io.valralor.android.controllers.saved;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.chrisbanes.photoview.PhotoView;

import io.valralor.android.utils.ImageSaver;

/**
 * One page of a saved issue: the downloaded image, decoded at about the view's size, zoomable.
 */
public class IssueSavedPageFragment extends Fragment {
    private static final String TAG = "IssueSavedPageFragment";
    private static final String ARG_PATH = "ARG_PATH";
    private static final String ARG_WIDTH = "ARG_WIDTH";
    private static final String ARG_HEIGHT = "ARG_HEIGHT";
    private static final String ARG_VIEW_W = "ARG_VIEW_W";
    private static final String ARG_VIEW_H = "ARG_VIEW_H";

    /**
     * The framework uses this empty constructor when it recreates the fragment; the saved
     * arguments bundle then supplies the values.
     */
    public IssueSavedPageFragment() {
    }

    public IssueSavedPageFragment(String path, int width, int height, int viewW, int viewH) {
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putInt(ARG_WIDTH, width);
        args.putInt(ARG_HEIGHT, height);
        args.putInt(ARG_VIEW_W, viewW);
        args.putInt(ARG_VIEW_H, viewH);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        String path = args.getString(ARG_PATH);
        Log.d(TAG, "onCreateView: " + path);
        // The page's own size stands in while the view has not been measured.
        int reqWidth = args.getInt(ARG_VIEW_W) > 0 ? args.getInt(ARG_VIEW_W) : args.getInt(ARG_WIDTH);
        // Each axis falls back on its own: a view of 1080x0 with a page of 1240x1754 gives a
        // request of 1080x1754.
        int reqHeight = args.getInt(ARG_VIEW_H) > 0 ? args.getInt(ARG_VIEW_H) : args.getInt(ARG_HEIGHT);
        // Built in code with no layout, and returned as the fragment's whole view.
        PhotoView photoView = new PhotoView(requireContext());
        photoView.setImageBitmap(ImageSaver.decodeSampledBitmapFromFile(path, reqWidth, reqHeight));
        return photoView;
    }
}
