/*
 * A dialog that fetches a TV series from TMDB by id and lets the user choose which of its seasons
 * to keep in the LIBRARY favorites. newInstance stores the id and the detail-page flag as
 * arguments; onCreate reads them, onCreateView gathers the views into ViewHolder, and
 * onActivityCreated shows the loading child and starts the request. The response decides whether
 * the dialog adds a new entry or edits an existing one, and builds the LibrarySeasonAdapter whose
 * checked seasons Save writes through addWithSeasons. While mListener is set, it gets onShowMovie
 * when the series page is requested and onMovieUpdated on each dismiss.
 */
package com.dorlevio.unfilmpourcesoir.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.adapter.LibrarySeasonAdapter;
import com.dorlevio.unfilmpourcesoir.helper.ConfigHelper;
import com.dorlevio.unfilmpourcesoir.manager.FavoriteManager;
import com.dorlevio.unfilmpourcesoir.manager.FiltersManager;
import com.dorlevio.unfilmpourcesoir.model.FavorisWatchLater;
import com.dorlevio.unfilmpourcesoir.retrofit.RetrofitManager;
import com.dorlevio.unfilmpourcesoir.retrofit.TMDBInterface;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBTvResponse;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddSeasonsToLibraryDialogFragment extends DialogFragment {

    public static final String TAG = "AddSeasonsToLibraryDialogFragment";
    private static final String ARG_TMDB_ID = "ARG_TMDB_ID";
    private static final String ARG_SHOW_DETAIL_PAGE = "ARG_SHOW_DETAIL_PAGE";
    /**
     * Child indices of the switcher: 0 is the season list, 1 the loading view, so the layout must
     * keep its children in this order.
     */
    private static final int VIEW_CONTENT = 0, VIEW_LOADING = 1;
    /**
     * Cleared right after onShowMovie so the dismiss that follows does not also send
     * onMovieUpdated.
     */
    onRespondListener mListener;
    ViewHolder mViewHolder;
    private String mTmdbId;
    /**
     * When true, a tap on the poster and the second button open the series page instead of
     * deleting the entry.
     */
    boolean showDetailPage;
    LibrarySeasonAdapter mAdapter;

    public AddSeasonsToLibraryDialogFragment() {
    }

    /**
     * tmdbId must parse as an int, because loadTmdbId calls Integer.parseInt on it and throws on
     * null or non-numeric text.
     */
    public static AddSeasonsToLibraryDialogFragment newInstance(String tmdbId, boolean showDetailPage) {
        AddSeasonsToLibraryDialogFragment fragment = new AddSeasonsToLibraryDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TMDB_ID, tmdbId);
        args.putBoolean(ARG_SHOW_DETAIL_PAGE, showDetailPage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments mTmdbId stays null and the parseInt call in loadTmdbId throws.
        if (getArguments() != null) {
            mTmdbId = getArguments().getString(ARG_TMDB_ID);
            showDetailPage = getArguments().getBoolean(ARG_SHOW_DETAIL_PAGE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        updateDialogSize();
    }

    private void updateDialogSize() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Resizing in onStart makes the dialog fill the width, since its window exists by
            // then.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewHolder = new ViewHolder();
        View view = inflater.inflate(R.layout.fragment_dialog_add_season_to_library, container, false);
        mViewHolder.switcher = view.findViewById(R.id.switcher);
        mViewHolder.recyclerView = view.findViewById(R.id.recyclerView);
        mViewHolder.save = view.findViewById(R.id.save);
        mViewHolder.delete = view.findViewById(R.id.delete);
        mViewHolder.titleMovie = view.findViewById(R.id.title_movie);
        mViewHolder.title = view.findViewById(R.id.title);
        mViewHolder.image = view.findViewById(R.id.image);
        mViewHolder.close = view.findViewById(R.id.close);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loading child stays visible until a successful response arrives; a failed or
        // refused request closes the dialog with an error toast.
        mViewHolder.switcher.setDisplayedChild(VIEW_LOADING);
        loadTmdbId(mTmdbId);
        mViewHolder.close.setOnClickListener(v -> {
            AddSeasonsToLibraryDialogFragment.this.dismiss();
        });
        // The poster only opens the series page when the flag is set; with the flag off, taps on
        // it do nothing.
        if (showDetailPage)
            mViewHolder.image.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onShowMovie();
                    mListener = null;
                    AddSeasonsToLibraryDialogFragment.this.dismiss();
                }
            });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    private void loadTmdbId(String tmdbId) {
        // Retrofit delivers the callback below on the Android main thread, so it updates views
        // directly. The language comes from the user's filter settings.
        Call<TMDBTvResponse> tvDetailsCall = RetrofitManager.getClient(TMDBInterface.class).getTVDetails(Integer.parseInt(tmdbId), "", FiltersManager.getInstance().getLanguage());
        tvDetailsCall.enqueue(new Callback<TMDBTvResponse>() {
            @Override
            public void onResponse(Call<TMDBTvResponse> call, Response<TMDBTvResponse> response) {
                // These guards skip the work once the fragment has left or its views are gone,
                // since mViewHolder is nulled in onDestroy. An unsuccessful HTTP status goes to
                // onFailure, giving the same toast and dismiss.
                if (mViewHolder != null && isAdded() && !isDetached() && response.isSuccessful()) {
                    TMDBTvResponse data = response.body();
                    // The library entry is looked up by the id in the response; no entry means add
                    // mode, with the second button hidden and Save labeled add.
                    FavorisWatchLater item = FavoriteManager.getInstance().getItem(FavoriteManager.FAVORITE_MASTER_TYPE.LIBRARY, String.valueOf(data.getId()));
                    if (item == null) {
                        mViewHolder.title.setText(getString(R.string.library_search));
                        mViewHolder.delete.setVisibility(View.GONE);
                        mViewHolder.save.setText(getString(R.string.add));
                    } else {
                        mViewHolder.title.setText(getString(R.string.library_seasons_details));
                        // For an existing entry without the detail page, the second button deletes
                        // the series from the library and closes; with the detail page it is
                        // relabeled to open the series page instead.
                        if (!showDetailPage) {
                            mViewHolder.delete.setOnClickListener(v -> {
                                FavoriteManager.getInstance().remove(data.getId(), FavoriteManager.FAVORITE_MASTER_TYPE.LIBRARY, FavoriteManager.FAVORITE_TYPE.SERIE);
                                AddSeasonsToLibraryDialogFragment.this.dismiss();
                            });
                        } else {
                            mViewHolder.delete.setText(getString(R.string.library_show_page_details));
                            mViewHolder.delete.setOnClickListener(v -> {
                                if (mListener != null) {
                                    mListener.onShowMovie();
                                    mListener = null;
                                    AddSeasonsToLibraryDialogFragment.this.dismiss();
                                }
                            });
                        }
                    }
                    mViewHolder.save.setOnClickListener(v -> {
                        // mAdapter is created further down in this same callback, before any tap
                        // can reach this listener. An empty selection shows a toast and saves
                        // nothing.
                        if (!mAdapter.getItemChecked().isEmpty()) {
                            mViewHolder.switcher.setDisplayedChild(VIEW_LOADING);
                            // Saving runs on the io scheduler. The dialog is dismissed once the save
                            // succeeds; a failure is shown and the seasons stay on screen.
                            FavoriteManager.getInstance().addWithSeasons(data.getId(), FavoriteManager.FAVORITE_MASTER_TYPE.LIBRARY, FavoriteManager.FAVORITE_TYPE.SERIE, data.getPosterPath(), data.getBackdropPath(), data.getName(), data.getFirstAirDate(), mAdapter.getItemChecked())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(
                                            result -> AddSeasonsToLibraryDialogFragment.this.dismiss(),
                                            throwable -> {
                                                // The save may finish after the views are gone, so
                                                // the error path first checks that the fragment is
                                                // still added and its views remain.
                                                if (mViewHolder != null && isAdded()) {
                                                    Toast.makeText(getActivity(), getString(R.string.error_generic), Toast.LENGTH_LONG).show();
                                                    mViewHolder.switcher.setDisplayedChild(VIEW_CONTENT);
                                                }
                                            });
                        } else
                            Toast.makeText(getActivity(), getString(R.string.empty_library_season), Toast.LENGTH_LONG).show();
                    });

                    mViewHolder.titleMovie.setText(data.getName());
                    // The poster URL is the tmdb_image_url string, then "w185/", then the poster
                    // path; a placeholder shows while it loads.
                    Picasso.get().load(getString(R.string.tmdb_image_url) + "w185/" + data.getPosterPath()).placeholder(ConfigHelper.getPlaceholder()).noFade().into(mViewHolder.image);
                    mViewHolder.switcher.setDisplayedChild(VIEW_CONTENT);
                    mViewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    // The adapter gets the season count and the seasons already stored for an
                    // existing entry, or an empty list for a new one.
                    mAdapter = new LibrarySeasonAdapter(data.getNumberOfSeasons(), item != null ? item.getSeasons() : new ArrayList<>());
                    mViewHolder.recyclerView.setAdapter(mAdapter);
                } else {
                    // onFailure never reads its throwable, so passing null is enough to reuse its
                    // toast and dismiss.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<TMDBTvResponse> call, Throwable t) {
                // Same guards as in onResponse; the dismiss here also leads to onMovieUpdated when
                // a listener is set.
                if (mViewHolder != null && isAdded() && !isDetached()) {
                    Toast.makeText(getActivity(), getString(R.string.error_generic), Toast.LENGTH_LONG).show();
                    AddSeasonsToLibraryDialogFragment.this.dismiss();
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Runs after every dismiss, whether from close, save, delete or a failed load, except
        // after onShowMovie, which clears the listener first.
        if (mListener != null)
            mListener.onMovieUpdated();
    }

    public void setListener(onRespondListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the views lets late network or save callbacks find mViewHolder null and skip
        // their UI work.
        mViewHolder = null;
    }

    public interface onRespondListener {
        void onMovieUpdated();

        void onShowMovie();
    }

    /**
     * View references filled once in onCreateView and shared by the callbacks above.
     */
    static class ViewHolder {
        ViewAnimator switcher;
        RecyclerView recyclerView;
        Button save;
        Button delete;
        TextView titleMovie;
        TextView title;
        ImageView image;
        ImageView close;
    }
}
