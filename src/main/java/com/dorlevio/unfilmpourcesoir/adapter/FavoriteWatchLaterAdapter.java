/*
 * Pager of UserDataFragment tabs whose content is chosen by three flags. In favorites mode it has
 * three tabs: movies, series and actors. Otherwise it has two tabs, for watch-later or library
 * data, and the watch-later-serie flag switches the first tab between movies and series. Each
 * fragment that getItem creates is also kept as a weak reference in fragList, so callers can reach
 * it as a ReloadFragment.
 */
package com.dorlevio.unfilmpourcesoir.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.application.Application;
import com.dorlevio.unfilmpourcesoir.fragment.UserDataFragment;
import com.dorlevio.unfilmpourcesoir.interfaces.ReloadFragment;
import com.dorlevio.unfilmpourcesoir.manager.FavoriteManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FavoriteWatchLaterAdapter extends FragmentPagerAdapter {

    private boolean mIsFavoris;
    private boolean mIsWatchLaterSerie;
    private boolean mIsLibrary;
    List<WeakReference<ReloadFragment>> fragList = new ArrayList<>();

    public FavoriteWatchLaterAdapter(FragmentManager fm, boolean isFavoris, boolean isWatchLaterSerie, boolean isLibrary) {
        super(fm);
        mIsFavoris = isFavoris;
        mIsWatchLaterSerie = isWatchLaterSerie;
        mIsLibrary = isLibrary;
    }

    @Override
    public int getCount() {
        // Only favorites mode has the third, actors tab.
        return mIsFavoris ? 3 : 2;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                // The master type is FAVORITE if favoris, else WATCH_LATER unless library, else
                // LIBRARY. The type is MOVIE unless only the watch-later-serie flag is set; for
                // example, favoris false, library false, serie true gives WATCH_LATER and SERIE.
                fragment = UserDataFragment.newInstance(mIsFavoris ? FavoriteManager.FAVORITE_MASTER_TYPE.FAVORITE : !mIsLibrary ? FavoriteManager.FAVORITE_MASTER_TYPE.WATCH_LATER : FavoriteManager.FAVORITE_MASTER_TYPE.LIBRARY, mIsFavoris || mIsLibrary || !mIsWatchLaterSerie ? FavoriteManager.FAVORITE_TYPE.MOVIE : FavoriteManager.FAVORITE_TYPE.SERIE, false, mIsWatchLaterSerie, mIsLibrary);
                break;

            case 1:
                // With all three flags false this gives WATCH_LATER, MOVIE and true. Tab 1 then
                // shows the same master type and type as tab 0 and differs only by the third
                // argument.
                fragment = UserDataFragment.newInstance(mIsFavoris ? FavoriteManager.FAVORITE_MASTER_TYPE.FAVORITE : !mIsLibrary ? FavoriteManager.FAVORITE_MASTER_TYPE.WATCH_LATER : FavoriteManager.FAVORITE_MASTER_TYPE.LIBRARY, mIsFavoris || mIsLibrary || mIsWatchLaterSerie ? FavoriteManager.FAVORITE_TYPE.SERIE : FavoriteManager.FAVORITE_TYPE.MOVIE, !mIsFavoris, mIsWatchLaterSerie, mIsLibrary);
                break;

            case 2:
                // Reached only in favorites mode, where getCount is 3.
                fragment = UserDataFragment.newInstance(FavoriteManager.FAVORITE_MASTER_TYPE.FAVORITE, FavoriteManager.FAVORITE_TYPE.ACTOR, false, false, false);
                break;
        }
        // Every fragment must implement ReloadFragment for this cast. Weak references keep the
        // list from holding fragments alive, and one entry is added on each getItem call.
        fragList.add(new WeakReference<>((ReloadFragment) fragment));

        return fragment;
    }

    public List<WeakReference<ReloadFragment>> getFragList() {
        return fragList;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return Application.getInstance().getApplicationContext().getString(mIsFavoris ? R.string.movies : !mIsLibrary ? R.string.see_later : R.string.my_movies);
            case 1:
                return Application.getInstance().getApplicationContext().getString(mIsFavoris ? R.string.series : !mIsLibrary ? R.string.seen : R.string.my_series);
            case 2:
                return Application.getInstance().getApplicationContext().getString(R.string.actors);
        }
        // Fallback for any position outside the cases above.
        return "";
    }
}
