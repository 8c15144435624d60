/*
 * Base for the detail page's row holders; each subclass binds from the one shared movie plus its
 * row position.
 */
package com.dorlevio.unfilmpourcesoir.fragment.details.viewHolders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlevio.unfilmpourcesoir.model.Movie;

public abstract class InfosViewHolder extends RecyclerView.ViewHolder {
    public InfosViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindViewHolder(Movie movie, int position);
}
