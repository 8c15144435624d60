/*
 * Supplies one or two PersonMoviesFragment pages from a map of movie lists keyed CREW and CAST.
 * With both keys, page 0 shows CREW and page 1 shows CAST; with one key, the single page shows
 * whichever list is present. Page titles pair a label with the list size. Each fragment created is
 * kept in fragList through a weak reference, for callers of getFragList to reach the live pages.
 */
package com.dorlevio.unfilmpourcesoir.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.application.Application;
import com.dorlevio.unfilmpourcesoir.fragment.PersonMoviesFragment;
import com.dorlevio.unfilmpourcesoir.interfaces.ReloadFragment;
import com.dorlevio.unfilmpourcesoir.model.Movie;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PersonMoviesViewPagerAdapter extends FragmentPagerAdapter {

    private static final String CREW = "CREW";
    private static final String CAST = "CAST";
    List<WeakReference<ReloadFragment>> fragList;
    private Map<String, ArrayList<Movie>> map;
    private boolean isSeriesPresent;

    public PersonMoviesViewPagerAdapter(FragmentManager fragmentManager, Map<String, ArrayList<Movie>> movieMap, boolean isSeriesPresent) {
        super(fragmentManager);
        this.map = movieMap;
        this.isSeriesPresent = isSeriesPresent;
        fragList = new ArrayList<>();
    }

    @Override
    public int getCount() {

        // Only keys are checked, so a key mapped to null still counts; with neither key there is
        // still one page.
        if (map.containsKey(CREW) && map.containsKey(CAST)) {
            return 2;
        }

        return 1;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment result = null;

        switch (position) {

            case 0:

                // The condition reduces to containsKey(CREW): page 0 shows CREW whenever it
                // exists, else CAST.
                result = (map.containsKey(CREW) && map.containsKey(CAST)) || map.containsKey(CREW) ? PersonMoviesFragment.newInstance(map.get(CREW)) : PersonMoviesFragment.newInstance(map.get(CAST));
                break;

            case 1:
                result = PersonMoviesFragment.newInstance(map.get(CAST));
                break;
        }

        // FragmentPagerAdapter calls getItem when it has to create a page, so fragList gets one
        // entry per creation; weak references let discarded fragments be collected.
        if (result != null)
            fragList.add(new WeakReference(result));

        return result;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Uses the same CREW test as getItem so titles line up with pages; a missing or null list
        // counts as 0, e.g. three CAST movies give the movies label followed by " (3)".
        if (position == 0 && ((map.containsKey(CREW) && map.containsKey(CAST)) || map.containsKey(CREW))) {

            return new StringBuilder()
                    .append(Application.getInstance().getContext().getString(R.string.directing))
                    .append(" (").append(String.valueOf(map.get(CREW) != null ? map.get(CREW).size() : 0)).append(")")
                    .toString();
        } else {

            return new StringBuilder()
                    .append(Application.getInstance().getContext().getString(isSeriesPresent ? R.string.movies_and_series : R.string.movies))
                    .append(" (").append(String.valueOf(map.get(CAST) != null ? map.get(CAST).size() : 0)).append(")")
                    .toString();
        }
    }

    public List<WeakReference<ReloadFragment>> getFragList() {
        return fragList;
    }
}
