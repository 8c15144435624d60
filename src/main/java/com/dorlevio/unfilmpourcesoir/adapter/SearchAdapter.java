/*
 * Shows search results as poster cards in a grid-like list, keeping its own list of SearchResponse
 * items that callers replace, extend or shrink through clearItems, addItems, swapData and
 * removeItem, each of which notifies the RecyclerView. On each bind it first hides the score
 * overlay, picks a poster or profile image by media type and loads it with Picasso, whose success
 * callback sets the overlay visibility again, then fills title, score, series icon and the editing
 * controls. The editing-mode flag is shared state read on every bind, so enableEditingMode rebinds
 * every row to show or hide the delete control. Clicks and deletions go to the one registered
 * listener.
 */
package com.dorlevio.unfilmpourcesoir.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.application.Application;
import com.dorlevio.unfilmpourcesoir.helper.ConfigHelper;
import com.dorlevio.unfilmpourcesoir.helper.ViewHelper;
import com.dorlevio.unfilmpourcesoir.model.SearchResponse;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;
import java.util.List;

/**
 * Search adapter
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.MyViewHolder> {

    private final ViewBinderHelper viewBinderHelper;
    /**
     * Owned by the adapter; items are copied in by addItems, so the caller's list is never held.
     */
    private List<SearchResponse> mItems;
    private onItemClickedListener onItemClickedListener;
    private boolean mIsEnableEditingMode;

    /**
     * Constructor.
     */
    public SearchAdapter() {
        viewBinderHelper = new ViewBinderHelper();
        mItems = new LinkedList<>();
    }

    /**
     * Clears all items.
     */
    public void clearItems(boolean notify) {
        // A fresh list is assigned instead of clearing in place; swapData passes false here
        // because addItems notifies right after.
        mItems = new LinkedList<>();
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Adds items.
     */
    public void addItems(List<SearchResponse> items) {
        // Copies the references from the given list into the adapter's list; a null list makes
        // addAll throw NullPointerException.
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

    public void removeItem(int position) {
        // Only the removed row is announced; an index outside 0..size-1 throws
        // IndexOutOfBoundsException from the list.
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Creates viewHolder.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movie_poster, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Called when binding viewholders.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final SearchResponse item = mItems.get(position);

        // Hides the overlay first so a recycled holder does not keep showing the previous item's
        // score while the new image loads.
        setVisibility(View.GONE, holder);

        // The path depends on media type: "person" uses the profile path, any other type the
        // poster path, both appended to the tmdb_image_url resource and "w185/".
        final String imageUrl = Application.getInstance().getContext().getString(R.string.tmdb_image_url) + "w185/" + (!item.getMediaType().equals("person") ? item.getPosterPath() : (item.getMediaType().equals("person") ? item.getProfilePath() : ""));

        // Load image
        Picasso.get().load(imageUrl).placeholder(item.getMediaType().equals("person") ? R.drawable.avatar_placeholder_empty : ConfigHelper.getPlaceholder()).noFade().into(holder.image, new Callback() {

            // Once loaded, show rating for movies and series only
            @Override
            public void onSuccess() {

                // Only "movie" and "tv" keep the overlay on success; any other type, including
                // "person", gets INVISIBLE, so whenever this runs after the block below its choice
                // wins.
                setVisibility((item.getMediaType().equals("movie") || item.getMediaType().equals("tv")) ? View.VISIBLE : View.INVISIBLE, holder);
            }

            @Override
            public void onError(Exception e) {

            }
        });

        // Reads the holder's current adapter position at click time instead of the bound position,
        // since rows can shift after removeItem without being rebound.
        holder.rootLayout.setOnClickListener(view -> {
            if (onItemClickedListener != null) {
                onItemClickedListener.onItemClicked(item, holder.getAdapterPosition());
            }
        });

        // If no person, display details
        if (!item.getMediaType().equals("person")) {
            // Non-person items show the score overlay and their title.
            setVisibility(View.VISIBLE, holder);
            // The vote average is shown with a comma decimal, e.g. 7.5 becomes "7,5".
            holder.score.setText(String.valueOf(item.getVoteAverage()).replace(".", ","));
            // Scales the average by ten and truncates, so 7.5 gives 75 and 7.25 gives 72.
            holder.progressBar.setProgress((int) (item.getVoteAverage() * 10));
            holder.title.setText(item.getTitle());
        } else {
            // People have no score, so the overlay is made INVISIBLE, keeping its space, and the
            // name replaces the title.
            setVisibility(View.INVISIBLE, holder);
            holder.title.setText(item.getName());
        }

        // Alternate padding from right to left
        holder.rootLayout.setPadding(ViewHelper.dpToPixel(position % 2 == 0 ? 10 : 5), 0, ViewHelper.dpToPixel(position % 2 != 0 ? 10 : 5), 0);

        // In case of series, set serie icon
        if (item.getMediaType().equals("tv")) {
            holder.isSerie.setVisibility(View.VISIBLE);
        } else {
            holder.isSerie.setVisibility(View.GONE);
        }

        // If editing mode
        if (holder.actionLayout != null) {
            // Editing controls only exist when the inflated layout contains action_layout; in
            // editing mode the "seen" action is hidden and only delete is offered.
            if (mIsEnableEditingMode) {
                holder.actionLayout.setVisibility(View.VISIBLE);
                holder.actionSeen.setVisibility(View.GONE);

                // Delete action
                holder.actionDelete.setOnClickListener(view -> {
                    if (onItemClickedListener != null) {
                        onItemClickedListener.onItemDeleted(item);
                    }
                });
            } else {
                holder.actionLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Gradient and swipe layout are null-checked because they may be absent; score and progress
     * bar must exist or this throws.
     */
    private void setVisibility(int visibility, MyViewHolder holder) {
        if (holder.gradient != null) {
            holder.gradient.setVisibility(visibility);
        }
        if (holder.layoutSwipe != null) {
            holder.layoutSwipe.setVisibility(visibility);
        }
        holder.score.setVisibility(visibility);
        holder.progressBar.setVisibility(visibility);
    }

    /**
     * Returns the count of items.
     */
    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * May be null; every click handler checks before calling it.
     */
    public void setOnItemClickedListener(SearchAdapter.onItemClickedListener _listener) {
        this.onItemClickedListener = _listener;
    }

    /**
     * Enables editing mode (add delete button)
     */
    public void enableEditingMode(boolean isEnabling) {
        // Rows read the flag during binding, so every row is re-notified to apply it.
        mIsEnableEditingMode = isEnabling;
        allItemsChanged();
    }

    /**
     * Notifies each index in turn, e.g. 3 items give three notifyItemChanged calls for 0, 1 and 2.
     */
    public void allItemsChanged() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Click listener
     */
    public interface onItemClickedListener {

        /**
         * Receives the clicked item and its adapter position at click time.
         */
        public void onItemClicked(SearchResponse item, int position);

        /**
         * Called only from the delete action, which is wired only while editing mode is on.
         */
        public void onItemDeleted(SearchResponse item);
    }

    /**
     * Individual viewHolder
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView score;
        public TextView title;
        public ImageView isSerie;
        public ImageView image;
        public ProgressBar progressBar;
        public View gradient;
        public View rootLayout;
        public View layoutSwipe;
        public View actionLayout;
        public View actionDelete;
        public View actionSeen;

        /**
         * Sizes are computed once per holder from the screen width, not per bind.
         */
        public MyViewHolder(View view) {
            super(view);
            this.isSerie = view.findViewById(R.id.is_serie);
            this.image = view.findViewById(R.id.image);
            this.gradient = view.findViewById(R.id.gradient);
            this.score = view.findViewById(R.id.score);
            this.title = view.findViewById(R.id.title);
            this.progressBar = view.findViewById(R.id.progressBar);
            this.actionLayout = view.findViewById(R.id.action_layout);
            this.actionDelete = view.findViewById(R.id.action_delete);
            this.actionSeen = view.findViewById(R.id.action_seen);
            this.rootLayout = view.findViewById(R.id.root_layout);

            // Set images and view size
            int sizeMargin = ViewHelper.dpToPixel(15);
            // Each card takes half the screen width less a 15 dp margin; e.g. a 1080-pixel screen
            // with a 45-pixel margin gives 495 pixels.
            image.getLayoutParams().width = ViewHelper.getScreenWidth() / 2 - sizeMargin;
            // Height is width divided by 0.6678, so 495 pixels wide gives 741 pixels after
            // truncation.
            image.getLayoutParams().height = (int) (image.getLayoutParams().width / 0.6678);
            rootLayout.getLayoutParams().width = image.getLayoutParams().width + sizeMargin;
            // The root uses the same ratio on its wider width plus 20 dp, e.g. 540 pixels wide
            // gives 808 plus the 20 dp for the title area below the image.
            rootLayout.getLayoutParams().height = (int) (rootLayout.getLayoutParams().width / 0.6678) + ViewHelper.dpToPixel(20);
            // The gradient matches the image exactly so it covers only the poster.
            gradient.getLayoutParams().width = image.getLayoutParams().width;
            gradient.getLayoutParams().height = image.getLayoutParams().height;

        }
    }

}
