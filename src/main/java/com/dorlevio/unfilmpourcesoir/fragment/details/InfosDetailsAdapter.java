/*
 * Feeds a two-page pager with the cast and crew lists of one movie. getItem builds a new
 * InfosListDetailsFragment for the requested position and hands it the movie given to the
 * constructor. FragmentPagerAdapter calls getItem only when a page has no existing fragment.
 * getFragList exposes a weak-reference list that the constructor creates empty.
 */
package com.dorlevio.unfilmpourcesoir.fragment.details;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dorlevio.unfilmpourcesoir.interfaces.ReloadFragment;
import com.dorlevio.unfilmpourcesoir.model.Movie;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for Pager
 */
public class InfosDetailsAdapter extends FragmentPagerAdapter {

    private static final String CAST = "CAST";
    private static final String CREW = "CREW";

    /**
     * Holds ReloadFragment entries weakly, so an entry can become null once its fragment is
     * collected.
     */
    List<WeakReference<ReloadFragment>> fragList;

    private Movie movie;

    private boolean isSeriesPresent;

    public InfosDetailsAdapter(FragmentManager fm, Movie movie) {
        super(fm);

        this.movie = movie;

        fragList = new ArrayList<>();
    }

    @Override
    public Fragment getItem(int position) {

        // The first page lists the actors, the second the crew of the same movie.
        InfosListDetailsFragment fragment = InfosListDetailsFragment.newInstance(position == 0 ? InfosListDetailsFragment.INFOS_LIST_TYPE.ACTORS : InfosListDetailsFragment.INFOS_LIST_TYPE.CREW);
        fragment.setMovie(movie);

        return fragment;
    }

    public List<WeakReference<ReloadFragment>> getFragList() {
        return fragList;
    }

    @Override
    public int getCount() {
        // Fixed at 2 to match getItem, where position 0 gives actors and any other position gives
        // crew; a larger count would add more crew pages.
        return 2;
    }
}
