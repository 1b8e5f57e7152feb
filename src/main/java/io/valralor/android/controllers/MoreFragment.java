/*
 * Shows a vertical list of menu entries, each with a title and a drawable icon, and opens
 * MenuActivity for the entry that is tapped. The entries arrive as a serializable array through
 * getInstance. onCreate reads them back from the arguments, and once the view exists they are
 * handed to a MoreAdapter. The inner holder resolves each icon from its name at bind time.
 * onResume logs the screen's category to analytics each time the fragment comes to the front.
 */
package io.valralor.android.controllers;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.valralor.android.R;
import io.valralor.android.controllers.menu.MenuActivity;
import io.valralor.android.request.model.MenuItem;
import io.valralor.android.utils.FirebaseAnalytics;

public class MoreFragment extends BaseFragment {
    private static final String TAG = "MoreFragment";
    private RecyclerView recyclerView;
    /**
     * Read from the arguments in onCreate; it may be null, and the adapter then reports zero rows.
     */
    private MenuItem[] menuItems;

    /**
     * Stores the array under the "menus" key, the same key onCreate reads, so the framework can
     * restore it when it recreates the fragment.
     */
    public static MoreFragment getInstance(MenuItem[] menus) {
        MoreFragment fragment = new MoreFragment();
        Bundle args = new Bundle();
        args.putSerializable("menus", menus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is used without a null check, so the fragment has to be built through
        // getInstance.
        menuItems = (MenuItem[]) getArguments().getSerializable("menus");
        Log.d(TAG, "onCreate: ");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from MenuActivity logs the category again.
        FirebaseAnalytics.logHomePageCategory(getContext(), getString(R.string.more));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.more_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup recycler view
        recyclerView = view.findViewById(R.id.more_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Tells RecyclerView that changes in the adapter's content never change the list's own
        // size, so it can skip re-measuring itself.
        recyclerView.setHasFixedSize(true);
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        // Replaces the default divider with the app's line drawable.
        decoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_list_line));
        recyclerView.addItemDecoration(decoration);
        // Load data
        loadItems();
    }

    private void loadItems() {
        // A fresh adapter is built each time the view is created, so a recreated view binds the
        // same array again.
        recyclerView.setAdapter(new MoreAdapter(menuItems));
    }

    /**
     * Caches the icon and title views of one row so binding does not repeat findViewById.
     */
    class MoreFramentHolder extends RecyclerView.ViewHolder {

        private final ImageView imageView;
        private final TextView textView;

        MoreFramentHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            textView = itemView.findViewById(R.id.text);
        }

        void showMore(MenuItem item) {
            // Set title
            textView.setText(item.title);
            // Load icon
            try {
                // Looks up a drawable whose resource name equals item.icon in this app's package;
                // getIdentifier returns 0 when none exists. Any exception is printed, and the
                // title set above stays in place.
                @SuppressLint("DiscouragedApi") int resource = MoreFragment.this.getResources()
                        .getIdentifier(item.icon, "drawable", MoreFragment.this.getContext().getPackageName());
                imageView.setImageResource(resource);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class MoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        MenuItem[] menuItems;

        MoreAdapter(MenuItem[] menuItems) {
            this.menuItems = menuItems;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MoreFramentHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.more_frament_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // onCreateViewHolder only ever creates MoreFramentHolder, so this check holds for
            // every row.
            if (holder instanceof MoreFramentHolder) {
                MenuItem item = menuItems[position];
                ((MoreFramentHolder) holder).showMore(item);

                // The listener is replaced on every bind, so a recycled row opens the item it
                // currently shows, captured in item.
                holder.itemView.setOnClickListener(v -> {
                    MenuActivity.start(getContext(), item);
                });
            }
        }

        @Override
        public int getItemCount() {
            // A null array yields an empty list instead of an exception.
            return menuItems != null ? menuItems.length : 0;
        }
    }
}
