/*
 * Base screen for the saved lists. onCreateView inflates the layout, onViewCreated finds the
 * RecyclerView and gives it a vertical LinearLayoutManager, and onResume sets a fresh adapter from
 * the subclass. Because the subclasses read the database in adapter(), coming back to the screen
 * shows rows saved or removed in the meantime.
 */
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

/**
 * A list of saved items, read again each time the page shows.
 */
abstract class SavedListFragment extends BaseFragment {
    private static final String TAG = "SavedListFragment";
    private RecyclerView listView;

    /**
     * Called on every resume, and each call must build a new adapter with freshly read data.
     */
    abstract SavedListAdapter<?> adapter();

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
        // Relies on onViewCreated having set listView; the fragment lifecycle runs it before
        // onResume.
        listView.setAdapter(adapter());
    }
}
