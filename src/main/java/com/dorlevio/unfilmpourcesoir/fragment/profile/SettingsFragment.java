/*
 * Shows two settings switches, fills them from the values ProfileManager holds, and handles each
 * toggle in three ways: it sends the change through updateProfile off the main thread, saves it in
 * ProfileManager, and, for the first switch, changes FiltersManager's sort order. onCreateView
 * inflates the layout and fills the ViewHolder. onActivityCreated then reads that holder, so it
 * depends on onCreateView having run first.
 */
package com.dorlevio.unfilmpourcesoir.fragment.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.manager.FiltersManager;
import com.dorlevio.unfilmpourcesoir.manager.ProfileManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.jetbrains.annotations.Nullable;

public class SettingsFragment extends com.dorlevio.unfilmpourcesoir.fragment.profile.BaseProfileFragment {

    /**
     * Holds the two switches found in onCreateView; it stays null until then, and the listeners
     * below use it.
     */
    private ViewHolder mViewHolder;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    public SettingsFragment() {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);
        setLayout(v);
        mViewHolder = new ViewHolder();
        mViewHolder.popularity = v.findViewById(R.id.popularity);
        mViewHolder.notification = v.findViewById(R.id.notification);
        return v;
    }

    @Override
    public void onActivityCreated(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The checked states are set before any listener is attached, so filling the switches from
        // stored values sends no updateProfile request.
        mViewHolder.popularity.setChecked(ProfileManager.getInstance().isPopularityFirst());
        mViewHolder.notification.setChecked(ProfileManager.getInstance().isNotificationEnabled());
        mViewHolder.popularity.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The request runs on the io scheduler and is delivered on the main thread. Its result
            // is ignored; a failure shows the generic error.
            ProfileManager.getInstance().updateProfile(isChecked, null, null)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {}, throwable -> showSnackBarError(R.string.error_generic));
            // The local flag and the sort order change right away, without waiting for the
            // request; the error handler above only shows a message.
            ProfileManager.getInstance().setPopularityFirst(isChecked);
            // The same order goes to setSortBy for both values of its second argument: checked
            // gives "popularity.desc" and unchecked gives "vote_average.desc".
            FiltersManager.getInstance().setSortBy(isChecked ? "popularity.desc" : "vote_average.desc", true);
            FiltersManager.getInstance().setSortBy(isChecked ? "popularity.desc" : "vote_average.desc", false);
        });

        mViewHolder.notification.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The value goes in the second argument here, with null in the other two; the
            // popularity switch uses the first argument instead.
            ProfileManager.getInstance().updateProfile(null, isChecked, null)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {}, throwable -> showSnackBarError(R.string.error_generic));
            ProfileManager.getInstance().setNotificationEnabled(isChecked);
        });
    }

    /**
     * Caches the two Switch views so the listeners and onActivityCreated don't have to look them
     * up by id again.
     */
    static class ViewHolder {

        Switch popularity;
        Switch notification;

        ViewHolder() {
        }

    }
}
