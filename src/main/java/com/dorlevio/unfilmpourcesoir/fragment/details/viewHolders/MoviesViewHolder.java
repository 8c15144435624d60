/*
 * Binds one row of the recommendations grid, which holds two poster cells side by side. The row
 * position is the list index of the left cell's movie, and position + 1 is that of the right cell.
 * A right cell past the end of the list is made invisible. Cell sizes are fixed once in the
 * constructor from the screen width. Each click hands the cell's movie to the adapter's callback.
 */
package com.dorlevio.unfilmpourcesoir.fragment.details.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.activity.BaseActivity;
import com.dorlevio.unfilmpourcesoir.fragment.details.InfosMasterAdapter;
import com.dorlevio.unfilmpourcesoir.helper.ConfigHelper;
import com.dorlevio.unfilmpourcesoir.helper.ViewHelper;
import com.dorlevio.unfilmpourcesoir.model.Movie;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

public class MoviesViewHolder extends InfosViewHolder {
    public ImageView image;
    public TextView title;
    public View root;
    public View layoutContent;

    public ImageView image2;
    public TextView title2;
    public View root2;
    public View layoutContent2;
    private BaseActivity activity;

    private InfosMasterAdapter.onItemClicked mOnItemClicked;

    public MoviesViewHolder(View itemView, InfosMasterAdapter.onItemClicked itemClicked, BaseActivity activity) {
        super(itemView);
        image = itemView.findViewById(R.id.image);
        title = itemView.findViewById(R.id.title);
        root = itemView.findViewById(R.id.root);
        layoutContent = itemView.findViewById(R.id.layout_content);

        image2 = itemView.findViewById(R.id.image2);
        title2 = itemView.findViewById(R.id.title2);
        root2 = itemView.findViewById(R.id.root2);
        layoutContent2 = itemView.findViewById(R.id.layout_content2);

        // Each cell is half the screen width minus 15 dp wide, and its height is the width divided
        // by 0.6678. For example, a 1080 px screen at 3x density gives 540 - 45 = 495 px wide and
        // 741 px tall.
        int paddingInDp = 15;

        int leftRightPadding = ViewHelper.dpToPixel(paddingInDp);
        int layoutWidth = ViewHelper.getScreenWidth() / 2 - leftRightPadding;
        layoutContent.getLayoutParams().width = layoutWidth;
        layoutContent.getLayoutParams().height = (int)(layoutWidth / 0.6678);
        // The outer view takes the same height, so the row wraps the card exactly.
        root.getLayoutParams().height = layoutContent.getLayoutParams().height;
        layoutContent2.getLayoutParams().width = layoutWidth;
        layoutContent2.getLayoutParams().height = (int)(layoutWidth / 0.6678);
        root2.getLayoutParams().height = layoutContent2.getLayoutParams().height;

        mOnItemClicked = itemClicked;
        this.activity = activity;
    }

    @Override
    public void bindViewHolder(Movie movie, int position) {
        // Binds nothing when the list is missing or the position is out of range, leaving the
        // views as they were.
        if (movie != null && movie.getRecommendations() != null && position < movie.getRecommendations().size()) {
            Movie movie1 = movie.getRecommendations().get(position);
            if (movie1 != null) {
                bindMovie(movie1, title, image, root);
            }

            if ((position +1) < movie.getRecommendations().size()) {
                Movie movie2 = movie.getRecommendations().get(position + 1);
                bindMovie(movie2, title2, image2, root2);
            }else {
                // INVISIBLE rather than GONE keeps the empty right cell's space in the row.
                clearView(root2);
            }
        }
    }

    private void bindMovie(Movie movie, TextView title, ImageView image, View root) {
        root.setVisibility(View.VISIBLE);

        // A null title empties the cell, so a recycled row does not keep the previous title.
        if (movie.getTitle() != null) {
            title.setText(movie.getTitle());
        } else {
            title.setText("");
        }

        // MemoryPolicy.NO_CACHE skips Picasso's memory-cache lookup, so each bind fetches the w200
        // poster from disk or network.
        Picasso.get().load(activity.getString(R.string.tmdb_image_url) + "w200/" + movie.getPosterPath())
                .placeholder(ConfigHelper.getPlaceholder())
                .noFade()
                .memoryPolicy(MemoryPolicy.NO_CACHE).into(image);
        // The listener is replaced on each bind and captures this cell's movie, so a recycled row
        // reports the movie it now shows.
        root.setOnClickListener((v -> {
            if (mOnItemClicked != null) {
                mOnItemClicked.onMovieClicked(movie);
            }
        }));
    }

    private void clearView(View layout) {
        layout.setVisibility(View.INVISIBLE);
    }
}
