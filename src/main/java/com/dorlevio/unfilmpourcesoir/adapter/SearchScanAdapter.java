/*
 * Shows scan search results as a plain list of title and poster, with no score, editing or
 * media-type handling. The adapter owns its item list, which callers reset, extend or shrink
 * through clearItems, addItems, swapData and removeItem, each notifying the RecyclerView. Binding
 * sets the title, loads the poster with Picasso and wires a click that hands the item to the
 * single registered listener.
 */
package com.dorlevio.unfilmpourcesoir.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.application.Application;
import com.dorlevio.unfilmpourcesoir.helper.ConfigHelper;
import com.dorlevio.unfilmpourcesoir.model.SearchResponse;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;
import java.util.List;

/**
 * Search scan adapter
 */
public class SearchScanAdapter extends RecyclerView.Adapter<SearchScanAdapter.MyViewHolder> {

    private List<SearchResponse> mItems;
    private onItemClickedListener onItemClickedListener;

    /**
     * Constructor.
     */
    public SearchScanAdapter() {
        mItems = new LinkedList<>();
    }

    /**
     * Clears all items.
     */
    public void clearItems(boolean notify) {
        // Assigns a new list; swapData passes false because addItems notifies right afterwards.
        mItems = new LinkedList<>();
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Adds items.
     */
    public void addItems(List<SearchResponse> items) {
        // Copies the given items into the adapter's own list, so later changes to the caller's
        // list are not seen here.
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Replaces all items.
     */
    public void swapData(List<SearchResponse> items) {
        clearItems(false);
        addItems(items);
    }

    /**
     * An index outside the list throws IndexOutOfBoundsException before any notification is sent.
     */
    public void removeItem(int position) {
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Creates viewholder.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_scan, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Binds data to view, called on every item.
     */
    @Override
    public void onBindViewHolder(final SearchScanAdapter.MyViewHolder holder, final int position) {
        final SearchResponse item = mItems.get(position);

        holder.title.setText(item.getTitle());
        // Always uses the poster path, whatever the item's media type, under the "w185/" size
        // segment of the tmdb_image_url resource.
        Picasso.get().load(Application.getInstance().getContext().getString(R.string.tmdb_image_url) +
                "w185/" +
                item.getPosterPath()).placeholder(ConfigHelper.getPlaceholder()).noFade().into(holder.image);

        // The listener is read at click time, so one set after binding still receives clicks; a
        // null listener makes clicks do nothing.
        holder.rootLayout.setOnClickListener(view -> {
            if (onItemClickedListener != null) {
                onItemClickedListener.onItemClicked(item);
            }
        });
    }

    /**
     * Returns the amount of items.
     */
    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setOnItemClickedListener(SearchScanAdapter.onItemClickedListener _listener) {
        this.onItemClickedListener = _listener;
    }

    /**
     * Click listener.
     */
    public interface onItemClickedListener {

        /**
         * Gets only the item, not its position.
         */
        public void onItemClicked(SearchResponse item);
    }

    /**
     * Individual viewholder
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        private ImageView image;
        private View rootLayout;

        public MyViewHolder(View view) {
            super(view);
            this.title = view.findViewById(R.id.title);
            this.image = view.findViewById(R.id.image);
            this.rootLayout = view.findViewById(R.id.root_layout);
        }
    }

}
