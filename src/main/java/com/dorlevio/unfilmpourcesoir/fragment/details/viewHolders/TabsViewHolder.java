/*
 * Holds the tab layout for a details row, exposed publicly so other code can set it up; binding
 * only stores the movie.
 */
package com.dorlevio.unfilmpourcesoir.fragment.details.viewHolders;

import android.view.View;

import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.model.Movie;
import com.dorlevio.unfilmpourcesoir.widget.MyTabLayout;

public class TabsViewHolder extends InfosViewHolder {
    public MyTabLayout tabLayout;
    private Movie mMovie;

    public TabsViewHolder(View itemView) {
        super(itemView);
        tabLayout = itemView.findViewById(R.id.tab_layout);
    }

    @Override
    public void bindViewHolder(Movie movie, int position) {
        mMovie = movie;
    }
}
