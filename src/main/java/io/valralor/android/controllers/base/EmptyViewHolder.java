package io.valralor.android.controllers.base;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.valralor.android.R;

/**
 * The single row a list shows when it has nothing to show.
 */
public class EmptyViewHolder extends RecyclerView.ViewHolder {
    private final TextView textView;

    public EmptyViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.text);
    }

    public void emptyText(int stringRes) {
        textView.setText(stringRes);
    }
}
