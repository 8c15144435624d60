/*
 * Summarizes the signed-in user's stored data in one text view: the account email, the pseudo,
 * three profile flags shown as yes or no, the sizes of the favorite, watch-later and library
 * lists, and the count from countSeriesWithEpisodes. All values are read from singleton managers
 * once, while the view is created, so the text does not change while the screen is shown.
 */
package com.dorlevio.unfilmpourcesoir.fragment.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.manager.FavoriteManager;
import com.dorlevio.unfilmpourcesoir.manager.ProfileManager;
import com.dorlevio.unfilmpourcesoir.manager.SessionManager;

/**
 * The data the app keeps on the signed-in user: the profile, and how many items each list holds.
 */
public class MyDataFragment extends BaseProfileFragment {

    public static MyDataFragment newInstance() {
        return new MyDataFragment();
    }

    public MyDataFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_data, container, false);
        // Passes the inflated view to the base class before the text is filled.
        setLayout(v);
        // The email is read from the current Firebase user without a null check, so a signed-in
        // user is required; the format arguments must match the placeholders of my_data_content in
        // this exact order.
        ProfileManager profile = ProfileManager.getInstance();
        FavoriteManager lists = FavoriteManager.getInstance();
        ((TextView) v.findViewById(R.id.data)).setText(getString(R.string.my_data_content,
                SessionManager.getInstance().getCurrentFirebaseUser().getEmail(),
                profile.getPseudo(),
                getString(profile.isPremium() ? R.string.yes : R.string.no),
                getString(profile.isPopularityFirst() ? R.string.yes : R.string.no),
                getString(profile.isNotificationEnabled() ? R.string.yes : R.string.no),
                lists.get(FavoriteManager.FAVORITE_MASTER_TYPE.FAVORITE).size(),
                lists.get(FavoriteManager.FAVORITE_MASTER_TYPE.WATCH_LATER).size(),
                lists.get(FavoriteManager.FAVORITE_MASTER_TYPE.LIBRARY).size(),
                lists.countSeriesWithEpisodes()));
        return v;
    }
}
