/*
 * Base adapter for the saved lists. Subclasses say how to get an item's title and image and what a
 * tap does; the adapter binds the rows and routes the clicks. An empty list reports one position
 * of TYPE_EMPTY, bound to an EmptyViewHolder with the empty text; otherwise every position is an
 * item row. The list is used as passed in, and nothing notifies the adapter of later changes.
 */
package io.valralor.android.controllers.saved;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import io.valralor.android.R;
import io.valralor.android.controllers.base.EmptyViewHolder;

import java.util.List;

/**
 * Rows of saved items (title, optional image) for My categories and My content; an empty list
 * shows one row with the empty text.
 */
abstract class SavedListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_EMPTY = 0;
    private static final int TYPE_ITEM = 1;

    private final List<T> items;
    /**
     * A string resource id, passed to EmptyViewHolder.emptyText.
     */
    private final int emptyText;

    SavedListAdapter(List<T> items, int emptyText) {
        this.items = items;
        this.emptyText = emptyText;
    }

    abstract String title(T item);

    /**
     * Return null to hide the image view for that item's row.
     */
    abstract String image(T item);

    abstract void onItemClick(T item);

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_EMPTY)
            return new EmptyViewHolder(inflater.inflate(R.layout._empty_list_item, parent, false));
        return new ItemViewHolder(inflater.inflate(R.layout.saved_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Checked first because an empty list has no item to get at position 0.
        if (holder instanceof EmptyViewHolder) {
            ((EmptyViewHolder) holder).emptyText(emptyText);
            return;
        }
        T item = items.get(position);
        ItemViewHolder row = (ItemViewHolder) holder;
        row.textView.setText(title(item));
        String image = image(item);
        if (image == null) {
            // Visibility is set on every bind, both ways, because a recycled row may still show
            // the last item's state.
            row.imageView.setVisibility(View.GONE);
        } else {
            row.imageView.setVisibility(View.VISIBLE);
            // Glide shows the placeholder until the image URL has loaded.
            Glide.with(row.imageView.getContext()).load(image).placeholder(R.drawable.empty_image_placeholder).into(row.imageView);
        }
        // The listener captures this bind's item, so a recycled row drops the listener it had
        // before.
        row.itemView.setOnClickListener(v -> onItemClick(item));
    }

    @Override
    public int getItemViewType(int position) {
        // All positions share one type: all empty or all items.
        return items.isEmpty() ? TYPE_EMPTY : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Reports 1 for an empty list so that the empty row shows; a list of 3 items gives 3.
        return items.isEmpty() ? 1 : items.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView textView;

        ItemViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            textView = itemView.findViewById(R.id.text);
        }
    }
}
