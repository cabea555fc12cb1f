/*
 * Rows of LibrariesUsedActivity: one line for each open-source library the app is built with,
 * read from the libraries_used string array.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mellevo.wonderpublish.R;

/**
 * Shows one row for each entry of the libraries_used string array, in array order.
 */
public class LibUsedAdapter extends RecyclerView.Adapter<LibUsedAdapter.ViewHolder> {
    /**
     * Filled once in the constructor; a changed array needs a new adapter.
     */
    private final String[] libraries;

    public LibUsedAdapter(Context context) {
        libraries = context.getResources().getStringArray(R.array.libraries_used);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The platform simple_list_item_1 layout is a single TextView with id text1, which
        // ViewHolder looks up.
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The position indexes the array directly, so getItemCount must equal the array's length.
        holder.name.setText(libraries[position]);
    }

    @Override
    public int getItemCount() {
        return libraries.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(android.R.id.text1);
        }
    }
}
