/*
 * Hosts a tabbed pager whose pages come from an adapter chosen by three boolean arguments
 * (favorites, watch-later series, library), and passes reload and edit-mode requests on to each
 * child page the adapter tracks. It can also launch a scanner activity and show the scanned code
 * in a dialog whose response triggers a conditional reload. It also exports library movies and/or
 * series as CSV files into a location picked in a file chooser. Calls run in this order:
 * newInstance stores the flags, onCreate reads them back, onCreateView binds views, and
 * onActivityCreated builds the adapter and links the tabs. onPause closes any open dialog.
 */
package com.dorlevio.unfilmpourcesoir.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.activity.ScannerActivity;
import com.dorlevio.unfilmpourcesoir.adapter.FavoriteWatchLaterAdapter;
import com.dorlevio.unfilmpourcesoir.fragment.dialog.ExportDialogFragment;
import com.dorlevio.unfilmpourcesoir.fragment.dialog.ScanResultDialogFragment;
import com.dorlevio.unfilmpourcesoir.fragment.dialog.SortDialogFragment;
import com.dorlevio.unfilmpourcesoir.helper.CsvHelper;
import com.dorlevio.unfilmpourcesoir.interfaces.ReloadFragment;
import com.dorlevio.unfilmpourcesoir.interfaces.ScanFragment;
import com.dorlevio.unfilmpourcesoir.manager.FavoriteManager;
import com.dorlevio.unfilmpourcesoir.model.FavorisWatchLater;
import com.obsez.android.lib.filechooser.ChooserDialog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class FavoriteWatchLaterFragment extends BaseFragment implements ReloadFragment, ScanFragment {

    /**
     * Bundle keys for the mode flags. Storing the flags as arguments lets them survive fragment
     * recreation, which is why onCreate reads them back from there.
     */
    private static final String IS_FAVORIS = "IS_FAVORIS";
    private static final String IS_WATCH_LATER_SERIE = "IS_WATCH_LATER_SERIE";
    private static final String IS_LIBRARY = "IS_LIBRARY";

    /**
     * Bound in onCreateView and cleared in onDestroy.
     */
    private ViewHolder mViewHolder;
    private boolean isFavoris;
    private boolean isWatchLaterSerie;
    private boolean isLibrary;
    /**
     * Remembered so the host can query it, and forwarded to every child page.
     */
    private boolean isEditMode;

    static class ViewHolder {
        ViewPager pager;
        TabLayout tabLayout;
        View rootLayout;
    }

    /**
     * Built in onActivityCreated, so it is null before then. That is why reload and edit-mode
     * forwarding check it first.
     */
    FavoriteWatchLaterAdapter mFavoriteAdapter;
    /**
     * Both dialogs are kept in fields only so that onPause can dismiss them.
     */
    ExportDialogFragment mExportDialog;
    ScanResultDialogFragment mDialogScan;

    public static FavoriteWatchLaterFragment newInstance(boolean isFavoris, boolean isWatchLaterSerie, boolean fromLibrary) {
        FavoriteWatchLaterFragment fragment = new FavoriteWatchLaterFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_FAVORIS, isFavoris);
        args.putBoolean(IS_WATCH_LATER_SERIE, isWatchLaterSerie);
        args.putBoolean(IS_LIBRARY, fromLibrary);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only filled when the fragment was created through newInstance.
        isFavoris = getArguments().getBoolean(IS_FAVORIS);
        isWatchLaterSerie = getArguments().getBoolean(IS_WATCH_LATER_SERIE);
        isLibrary = getArguments().getBoolean(IS_LIBRARY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_favorite, container, false);
        mViewHolder = new ViewHolder();
        mViewHolder.pager = v.findViewById(R.id.pager);
        mViewHolder.tabLayout = v.findViewById(R.id.tab_layout);
        mViewHolder.rootLayout = v.findViewById(R.id.root_layout);
        return v;
    }

    @Override
    public void onActivityCreated(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mFavoriteAdapter = new FavoriteWatchLaterAdapter(getChildFragmentManager(), isFavoris, isWatchLaterSerie, isLibrary);
        // Favorites keep three pages on each side alive and other modes keep two, so pages within
        // that range are not destroyed while swiping.
        mViewHolder.pager.setOffscreenPageLimit(isFavoris ? 3 : 2);
        mViewHolder.pager.setAdapter(mFavoriteAdapter);
        // Builds the tabs from the adapter's page titles and keeps tab selection in step with the
        // pager.
        mViewHolder.tabLayout.setupWithViewPager(mViewHolder.pager);
        mViewHolder.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // This runs repeatedly during a swipe. It sets a static flag shared by every
                // SortDialogFragment to whether the favorites' third tab (position 2, actors) is
                // current.
                SortDialogFragment.isActor = isFavoris && position == 2;
            }

            @Override
            public void onPageSelected(int position) {
                //no-op
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //no-op
            }
        });
    }

    /**
     * Forwards to each child page through the weak references the adapter holds.
     */
    @Override
    public void reload() {
        if (mFavoriteAdapter != null && mFavoriteAdapter.getFragList() != null)
            for (WeakReference<ReloadFragment> r : mFavoriteAdapter.getFragList()) {
                r.get().reload();
            }
    }

    /**
     * Also used as the scan dialog's response, so a scan refreshes children only when they detect
     * a change.
     */
    @Override
    public void reloadIfSomethingChanged() {
        if (mFavoriteAdapter != null && mFavoriteAdapter.getFragList() != null)
            for (WeakReference<ReloadFragment> r : mFavoriteAdapter.getFragList()) {
                r.get().reloadIfSomethingChanged();
            }
    }

    @Override
    public void editMode(boolean editMode) {
        isEditMode = editMode;
        if (mFavoriteAdapter != null && mFavoriteAdapter.getFragList() != null)
            for (WeakReference<ReloadFragment> r : mFavoriteAdapter.getFragList()) {
                r.get().editMode(editMode);
            }
    }

    @Override
    public boolean isEditMode() {
        return isEditMode;
    }

    @Override
    public void scan() {
        // Request code 1 is the value onActivityResult matches before reading the scan result.
        startActivityForResult(new Intent(getContext(), ScannerActivity.class), 1);
    }

    @Override
    public void save() {
        ExportDialogFragment exportDialog = mExportDialog = ExportDialogFragment.newInstance();
        // After the user picks which types to export and a base name, a file chooser opens. The
        // chosen path becomes the target location for every file written.
        exportDialog.setOnRespondListener((movieSelected, serieSelected, fileName) ->
                new ChooserDialog()
                        .with(getActivity())
                        .withFilter(true, false)
                        .withIcon(R.mipmap.ic_launcher)
                        .withStartFile("")
                        .withDateFormat("HH:mm")
                        .withResources(R.string.export_library, R.string.export, R.string.cancel)
                        .withChosenListener((path, pathFile) -> {
                            // Each selected type gets its own file, named base name + "_" +
                            // lowercased localized type. exportSingle is true only when the other
                            // type was not also chosen, and it selects the singular or plural
                            // success message.
                            if (movieSelected) {
                                saveItemsToCsv(fileName + "_" + getString(R.string.movies).toLowerCase(), path, FavoriteManager.FAVORITE_TYPE.MOVIE, !serieSelected);
                            }
                            if (serieSelected) {
                                saveItemsToCsv(fileName + "_" + getString(R.string.series).toLowerCase(), path, FavoriteManager.FAVORITE_TYPE.SERIE, !movieSelected);
                            }
                        })
                        .build()
                        .show()
        );
        exportDialog.show(getChildFragmentManager().beginTransaction(), "DialogInfo");
    }

    private void saveItemsToCsv(String fileName, String path, FavoriteManager.FAVORITE_TYPE type, boolean exportSingle) {
        // Always reads the LIBRARY list, whatever mode flags this fragment was created with.
        List<FavorisWatchLater> favorites = FavoriteManager.getInstance().get(FavoriteManager.FAVORITE_MASTER_TYPE.LIBRARY, type);
        List<String[]> entries = new ArrayList<>();
        // The first row is a localized header, and series get an extra seasons column.
        if(type == FavoriteManager.FAVORITE_TYPE.SERIE)
            entries.add(new String[]{getString(R.string.title), getString(R.string.release_date), getString(R.string.seasons)});
        else
            entries.add(new String[]{getString(R.string.title), getString(R.string.release_date)});

        for (FavorisWatchLater fav : favorites) {
            String title = fav.getTitle();
            String date = fav.getReleaseDate();
            List<Integer> seasons = fav.getSeasons();

            if(type == FavoriteManager.FAVORITE_TYPE.SERIE) {
                String seasonSelected = "";
                // Joins season numbers with " - ". For example, [1, 2, 5] gives "1 - 2 - 5", and
                // an empty list gives an empty cell.
                for (int i = 0; i < seasons.size(); i++)
                    seasonSelected += String.valueOf(seasons.get(i)) + ((i < seasons.size() - 1) ? " - " : "");
                entries.add(new String[]{title, date, seasonSelected});
            } else {
                entries.add(new String[]{title, date});
            }
        }
        // Stays the generic error unless createCsv returns without an IOException, so the snackbar
        // always reports the outcome.
        int resultTextId = R.string.error_generic;
        try {
            CsvHelper.createCsv(entries, path, fileName);
            resultTextId = exportSingle ? R.string.export_library_succes : R.string.export_library_succes_multiple;
        } catch (IOException e) {
            e.printStackTrace();
        }
        Snackbar.make(mViewHolder.rootLayout, resultTextId, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the scanner request (code 1) carries a scan result to
        // show.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            showSearchBarCode(data.getStringExtra(ScannerActivity.SCAN_RESULT));
        }
    }

    private void showSearchBarCode(String result) {
        mDialogScan = ScanResultDialogFragment.newInstance(result);
        // Any response from the dialog leads to a change-checked reload of all child pages.
        mDialogScan.setOnRespondListener(selectedMovie -> reloadIfSomethingChanged());
        mDialogScan.show(getChildFragmentManager().beginTransaction(), "ScanResultDialogFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dialogs are dismissed whenever the fragment pauses, so none stays open over another
        // screen. The fields are not cleared, so a later pause dismisses them again.
        if (mExportDialog != null) {
            mExportDialog.dismiss();
        }
        if (mDialogScan != null) {
            mDialogScan.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mViewHolder = null;
    }
}
