/*
 * Resolves a scanned bar code to a TMDB movie or series and lets the user add it to the library.
 * Resolution runs in a chain: search reads the counted picks in "bar_codes", fetchBarCodeDb reads
 * "sortit_web", searchTitle tries candidate titles, and loadTmdbId fetches details for setMovie.
 * Each step falls back to showSearch, where typed queries fill SearchScanAdapter and a tapped
 * suggestion re-enters loadTmdbId. After a successful add, the chosen id's count is raised in
 * mTmdbIds and written back to "bar_codes" for the next scan of the same code. mViewHolder is
 * nulled in onDestroy, and callbacks check it so late responses do nothing.
 */
package com.dorlevio.unfilmpourcesoir.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.adapter.LibrarySeasonAdapter;
import com.dorlevio.unfilmpourcesoir.adapter.SearchScanAdapter;
import com.dorlevio.unfilmpourcesoir.helper.ConfigHelper;
import com.dorlevio.unfilmpourcesoir.helper.DocumentFSHelper;
import com.dorlevio.unfilmpourcesoir.helper.ScanHelper;
import com.dorlevio.unfilmpourcesoir.manager.FavoriteManager;
import com.dorlevio.unfilmpourcesoir.manager.FiltersManager;
import com.dorlevio.unfilmpourcesoir.model.FavorisWatchLater;
import com.dorlevio.unfilmpourcesoir.model.Movie;
import com.dorlevio.unfilmpourcesoir.model.SearchResponse;
import com.dorlevio.unfilmpourcesoir.retrofit.RetrofitManager;
import com.dorlevio.unfilmpourcesoir.retrofit.TMDBInterface;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBMovieResponse;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBSearchResponse;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBSearchResponseItem;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBTvResponse;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Built through newInstance so the bar code lives in the arguments bundle, with the host
 * registering a listener through setOnRespondListener.
 */
public class ScanResultDialogFragment extends DialogFragment {

    public static final String TAG = ScanResultDialogFragment.class
            .getSimpleName();
    private static final String ARG_BAR_CODE = "ARG_BAR_CODE";

    /**
     * Indices passed to switcher.setDisplayedChild, so each must equal the position of its panel
     * among the switcher's children.
     */
    private static final int VIEW_CONTENT 		= 0;
    private static final int VIEW_LOADING 		= 1;
    private static final int VIEW_SEARCH 		= 2;

    /**
     * Told about an added title; while it is null, an add leaves the dialog open on the loading
     * panel.
     */
    private onRespondListener mListener;

    /**
     * Caches the views bound in onCreateView; the field holding it is nulled in onDestroy and
     * serves as the "still alive" test in every async callback.
     */
    static class ViewHolder {

        ViewAnimator    switcher;
        ImageView       image;
        ImageView       close;
        TextView        title;
        Button          add, wrongResult;
        EditText        search;
        RecyclerView    recyclerview, recyclerviewSeason;
        TextView        emptyscan, libraryAlreadyContains;
    }

    private ViewHolder mViewHolder;
    private SearchScanAdapter mAdapter;
    private LibrarySeasonAdapter mAdapterSeason;
    private String mBarCode;
    /**
     * Latest query sent by searchTitle; a typed-search response whose query differs from it is
     * dropped.
     */
    private String mLastQueryEntered;
    /**
     * Candidate titles from the "sortit_web" document, consumed last-pushed first by the automatic
     * search chain.
     */
    private Stack<String> mTitlesToSearch;
    /**
     * Picks per TMDB id string, each entry holding "count", "titleMovie" and "isTv"; read in
     * search, null if the document or field is missing, then updated and rewritten after an add.
     */
    Map<String, Map<String, Object>> mTmdbIds;

    public ScanResultDialogFragment() {
    }


    /**
     * mBarCode is the Firestore document id in search and fetchBarCodeDb, so the fragment must be
     * made here rather than with the bare constructor.
     */
    public static ScanResultDialogFragment newInstance(String barcode) {
        ScanResultDialogFragment fragment = new ScanResultDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BAR_CODE, barcode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mBarCode = getArguments().getString(ARG_BAR_CODE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        updateDialogSize();
    }

    /**
     * Called from onStart, when the dialog window exists: full width, height wrapping the content;
     * nothing changes when getDialog returns null.
     */
    private void updateDialogSize() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, dialogHeight);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Only binds views here; listeners and the lookup start in onActivityCreated, once these
        // fields are set.
        mViewHolder = new ViewHolder();

        View root = inflater.inflate(R.layout.fragment_dialog_scan_result, container
                , false);

        mViewHolder.switcher    = root.findViewById(R.id.switcher);
        mViewHolder.image       = root.findViewById(R.id.image);
        mViewHolder.close       = root.findViewById(R.id.close);
        mViewHolder.title       = root.findViewById(R.id.title_movie);
        mViewHolder.add         = root.findViewById(R.id.add);
        mViewHolder.wrongResult = root.findViewById(R.id.wrong_result);
        mViewHolder.search      = root.findViewById(R.id.search);
        mViewHolder.recyclerview= root.findViewById(R.id.recyclerview);
        mViewHolder.recyclerviewSeason = root.findViewById(R.id.recyclerView_season);
        mViewHolder.emptyscan   = root.findViewById(R.id.empty_scan);
        mViewHolder.libraryAlreadyContains = root.findViewById(R.id.movie_already_present);


        return root;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must run before the window gets its content, which is why it sits in
        // onCreateDialog and not later.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The loading panel stays up until one resolution step shows content or the search panel.
        mViewHolder.switcher.setDisplayedChild(VIEW_LOADING);

        mViewHolder.recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new SearchScanAdapter();
        mViewHolder.recyclerview.setAdapter(mAdapter);
        // A tapped suggestion goes through the same detail load as an automatic match; media type
        // "tv" picks the series path, anything else the movie path.
        mAdapter.setOnItemClickedListener(item -> {
            if (mViewHolder != null) {
                mViewHolder.switcher.setDisplayedChild(VIEW_LOADING);
                loadTmdbId(item.getId(), item.getMediaType().equals("tv"));
            }
        });

        mViewHolder.search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                if (mViewHolder != null) {
                    // Only queries of three or more characters are sent, one request per change;
                    // stale replies are filtered by mLastQueryEntered.
                    if (charSequence.length() > 2)
                        searchTitle(charSequence.toString(), false);
                    // Any edit hides the no-result message, including the clearing done in
                    // setMovie.
                    mViewHolder.emptyscan.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        // Keeps the matched title loaded and only switches panels, so the user can search for the
        // right one.
        mViewHolder.wrongResult.setOnClickListener(v -> {
            if (mViewHolder != null) {
                mViewHolder.switcher.setDisplayedChild(VIEW_SEARCH);
            }
        });

        mViewHolder.close.setOnClickListener(v -> dismiss());

        // Starts the resolution chain with the bar_codes lookup.
        search();
    }

    /**
     * End point of every failed resolution step: the search panel plus the message saying the scan
     * found nothing.
     */
    private void showSearch() {
        mViewHolder.emptyscan.setVisibility(View.VISIBLE);
        mViewHolder.switcher.setDisplayedChild(VIEW_SEARCH);
    }

    /**
     * This is the first resolution step. It looks the code up in "bar_codes", where earlier adds
     * recorded which TMDB ids users picked for it. A missing document or a failed read falls back
     * to fetchBarCodeDb, as does a document with no counted pick.
     */
    private void search() {
        FirebaseFirestore.getInstance().collection("bar_codes")
                .document(mBarCode)
                .get()
                .addOnSuccessListener((document) -> {
                        if (document.exists()) {
                            Map<String, Object> data = document.getData();
                            mTmdbIds = (Map<String, Map<String, Object>>) data.get("tmdbIds");
                            Map<String, Object> mostLikelyEntry = null;
                            String tmdbId = "";
                            // pick the tmdb id most often associated with this bar code
                            if (mTmdbIds != null) {
                                // Starts at 0, so only entries counting 1 or more can win; a tie
                                // keeps the first key met. Example: {"603": count 2, "604": count
                                // 5} picks "604".
                                Long highestCount = 0L;
                                for (String tmdbIdTmp : mTmdbIds.keySet()) {
                                    if ((Long) mTmdbIds.get(tmdbIdTmp).get("count") > highestCount) {
                                        mostLikelyEntry = mTmdbIds.get(tmdbIdTmp);
                                        tmdbId = tmdbIdTmp;
                                        highestCount = (Long) mTmdbIds.get(tmdbIdTmp).get("count");
                                    }
                                }
                            }
                            // Without a counted pick the code is resolved as if it had no document.
                            if (mostLikelyEntry != null) {
                                // The stored "isTv" flag decides between the movie and the series
                                // detail request.
                                loadTmdbId(tmdbId, (Boolean) mostLikelyEntry.get("isTv"));
                            } else {
                                fetchBarCodeDb();
                            }
                        } else {
                            fetchBarCodeDb();
                        }
        }).addOnFailureListener(e -> {
            fetchBarCodeDb();
        });
    }

    /**
     * Second step: a stored tmdbId is loaded directly, otherwise the stored titles become search
     * candidates; no document, no candidate or a failed read shows the search panel.
     */
    private void fetchBarCodeDb() {
        FirebaseFirestore.getInstance()
                .collection("sortit_web")
                .document(mBarCode)
                .get().addOnSuccessListener((document) -> {
            // The dialog may have been closed while the document was read.
            if (mViewHolder == null) {
                return;
            }
            // Firestore returns null data for a missing document, which leads straight to the
            // search panel.
            Map<String, Object> documentData = document.getData();
            if (documentData != null) {
                String tmdbId = DocumentFSHelper.getStringField(documentData, "tmdbId");
                boolean isTv = DocumentFSHelper.getBoolean(documentData, "isTv");
                if (!TextUtils.isEmpty(tmdbId)) {
                    loadTmdbId(tmdbId, isTv);
                } else {
                    String leclercTitle = DocumentFSHelper.getStringField(documentData, "leclercFormatTitle");
                    String culturaTitle = DocumentFSHelper.getStringField(documentData, "culturaFormatTitle");
                    String titleMovie   = DocumentFSHelper.getStringField(documentData, "titleMovie");
                    // candidate titles, tried one after another until a search returns a result
                    mTitlesToSearch = new Stack<>();
                    if (!TextUtils.isEmpty(titleMovie))
                        mTitlesToSearch.push(ScanHelper.sanitizeTitle(titleMovie));
                    if (!TextUtils.isEmpty(leclercTitle))
                        mTitlesToSearch.push(leclercTitle);
                    if (!TextUtils.isEmpty(culturaTitle))
                        mTitlesToSearch.push(culturaTitle);
                    if (mTitlesToSearch.size() > 0) {
                        // Further candidates are popped by searchTitle itself, one per empty
                        // response.
                        searchTitle(mTitlesToSearch.pop(), true);
                    } else {
                        showSearch();
                    }
                }
            } else {
                showSearch();
            }
        }).addOnFailureListener(e -> {
            if (mViewHolder != null) {
                showSearch();
            }
        });
    }

    /**
     * With fromStack true, the first hit is loaded or the next candidate is tried until none
     * remain; with false, the hits fill the suggestion list. Both request page 1 in the language
     * from FiltersManager.
     */
    private void searchTitle(String titleMovie, final boolean fromStack) {

        // Recorded before sending, so a later call overwrites it before this response can arrive.
        mLastQueryEntered = titleMovie;
        TMDBInterface searchInterface = RetrofitManager.getClient(TMDBInterface.class);
        searchInterface.search(titleMovie, FiltersManager.getInstance().getLanguage(), 1, false)
                .enqueue(new Callback<TMDBSearchResponse>() {
            @Override
            public void onResponse(Call<TMDBSearchResponse> call, Response<TMDBSearchResponse> response) {

                if (mViewHolder != null && response.isSuccessful() && response.body() != null) {
                    if (fromStack) {
                        if (response.body().getResults() != null && response.body().getResults().size() > 0) {
                            // Only the top hit is used; its media type picks the series or movie
                            // detail request.
                            TMDBSearchResponseItem result = response.body().getResults().get(0);
                            SearchResponse searchResult = result.toSearchResponse();
                            String tmdbId = searchResult.getId();
                            loadTmdbId(tmdbId, searchResult.getMediaType().equals("tv"));
                        } else {
                            if (mTitlesToSearch.size() > 0) {
                                searchTitle(mTitlesToSearch.pop(), true);
                            } else {
                                showSearch();
                            }
                        }
                    } else {
                        // Example: the user types "mat", then "matr"; if the "mat" reply comes
                        // back after "matr" was sent, it no longer matches and is ignored.
                        if (mLastQueryEntered.equals(titleMovie)) {
                            List<SearchResponse> suggestions = new ArrayList<>();
                            for (TMDBSearchResponseItem resultItem : response.body().getResults()) {
                                SearchResponse item = resultItem.toSearchResponse();
                                // Hits of any other media type are left out, since loadTmdbId can
                                // only load movies and series.
                                if (item.getMediaType().equals("tv") || item.getMediaType().equals("movie")) {
                                    suggestions.add(item);
                                }
                            }
                            mAdapter.swapData(suggestions);
                        }
                    }
                } else if (mViewHolder != null && fromStack) {
                    // A refused search ends the title chain as a failed one does.
                    showSearch();
                }
            }

            @Override
            public void onFailure(Call<TMDBSearchResponse> call, Throwable t) {
                // A network failure in either mode shows the search panel along with the no-result
                // message.
                if (mViewHolder != null) {
                    showSearch();
                }
            }
        });
    }

    /**
     * Fetches details in the FiltersManager language and hands them to setMovie. tmdbId must be a
     * decimal integer string, or parseInt throws before any request is made.
     */
    private void loadTmdbId(String tmdbId, boolean isTv) {
        if (!isTv) {
            TMDBInterface infoInterface = RetrofitManager.getClient(TMDBInterface.class);
            infoInterface.getMovieDetails(Integer.parseInt(tmdbId), "", FiltersManager.getInstance().getLanguage())
                    .enqueue(new Callback<TMDBMovieResponse>() {
                        @Override
                        public void onResponse(Call<TMDBMovieResponse> call, Response<TMDBMovieResponse> response) {
                            if (mViewHolder != null) {
                                // getActivity and getString are used further on, so a reply for a
                                // detached fragment is ignored.
                                if (isAdded() && !isDetached()) {
                                    if (response.isSuccessful()) {
                                        setMovie(response.body().toMovie());
                                    } else {
                                        showSearch();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<TMDBMovieResponse> call, Throwable t) {
                            if (mViewHolder != null) {
                                showSearch();
                            }
                        }
                    });
        } else {
            TMDBInterface infoInterface = RetrofitManager.getClient(TMDBInterface.class);
            infoInterface.getTVDetails(Integer.parseInt(tmdbId), "", FiltersManager.getInstance().getLanguage())
                    .enqueue(new Callback<TMDBTvResponse>() {
                        @Override
                        public void onResponse(Call<TMDBTvResponse> call, Response<TMDBTvResponse> response) {
                            if (mViewHolder != null) {
                                if (isAdded() && !isDetached()) {
                                    if (response.isSuccessful()) {

                                        TMDBTvResponse tmdbTvResponse = response.body();
                                        // The series is copied into a Movie so that setMovie and
                                        // the add flow treat both kinds the same way.
                                        Movie movie = new Movie(true);
                                        movie.setReleaseDate(tmdbTvResponse.getFirstAirDate());
                                        movie.setTitle(tmdbTvResponse.getName());
                                        movie.setTmdbId(tmdbTvResponse.getId());
                                        movie.setPosterPath(tmdbTvResponse.getPosterPath());
                                        movie.setBackdropPath(tmdbTvResponse.getBackdropPath());

                                        mViewHolder.recyclerviewSeason.setLayoutManager(new LinearLayoutManager(getActivity()));
                                        // The season adapter gets the season count and the seasons
                                        // already in the library for this series, or an empty list
                                        // when it isn't stored there.
                                        FavorisWatchLater item = FavoriteManager.getInstance()
                                                .getItem(FavoriteManager.FAVORITE_MASTER_TYPE.LIBRARY, String.valueOf(tmdbTvResponse.getId()));
                                        mAdapterSeason = new LibrarySeasonAdapter(tmdbTvResponse.getNumberOfSeasons()
                                                , item != null ? item.getSeasons() : new ArrayList<>());
                                        mViewHolder.recyclerviewSeason.setAdapter(mAdapterSeason);
                                        setMovie(movie);
                                    } else {
                                        showSearch();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<TMDBTvResponse> call, Throwable t) {
                            if (mViewHolder != null) {
                                showSearch();
                            }
                        }
                    });
        }
    }

    /**
     * Fills the content panel, shows the season list only for series, and binds the add button to
     * this title. It clears the leftover suggestions and search text and shows the "already in
     * library" notice when the title is stored under its type.
     */
    private void setMovie(Movie movie) {
        if (movie != null && mViewHolder != null) {
            mViewHolder.title.setText(movie.getTitle());
            Picasso
                    .get()
                    .load(getString(R.string.tmdb_image_url) + "w185/" + movie.getPosterPath())
                    .placeholder(ConfigHelper.getPlaceholder())
                    .noFade()
                    .into(mViewHolder.image);
            mViewHolder.switcher.setDisplayedChild(VIEW_CONTENT);
            if (movie.isSeries())
                mViewHolder.recyclerviewSeason.setVisibility(View.VISIBLE);
            else
                mViewHolder.recyclerviewSeason.setVisibility(View.GONE);
            setupAddMode(movie);

            mAdapter.clearItems(true);
            // The change fires onTextChanged with length 0, so no search is sent, but the
            // no-result message is hidden.
            mViewHolder.search.setText("");

            if (FavoriteManager.getInstance().exists(String.valueOf(movie.getTmdbId()),
                    FavoriteManager.FAVORITE_MASTER_TYPE.LIBRARY,
                    movie.isSeries() ? FavoriteManager.FAVORITE_TYPE.SERIE : FavoriteManager.FAVORITE_TYPE.MOVIE)) {
                mViewHolder.libraryAlreadyContains.setVisibility(View.VISIBLE);
                mViewHolder.libraryAlreadyContains.setText(getString(!movie.isSeries() ? R.string.library_already_contains_movie : R.string.library_already_contains_serie));
            } else {
                mViewHolder.libraryAlreadyContains.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebinds the add button each time a title is shown, so it always adds the latest one.
     */
    private void setupAddMode(Movie movie) {
        mViewHolder.add.setOnClickListener(v -> {
            if (mViewHolder != null) {
                // A series can't be added with no season checked; the toast keeps the dialog on
                // the content panel.
                if (movie.isSeries() && (movie.isSeries() && mAdapterSeason.getItemChecked().isEmpty())) {
                    Toast.makeText(getActivity(), getString(R.string.empty_library_season), Toast.LENGTH_LONG).show();
                } else {
                    mViewHolder.switcher.setDisplayedChild(VIEW_LOADING);
                    // Checked seasons are passed only for series; movies get null.
                    FavoriteManager.getInstance().addWithSeasons(
                            movie.getTmdbId(),
                            FavoriteManager.FAVORITE_MASTER_TYPE.LIBRARY,
                            (!movie.isSeries() ? FavoriteManager.FAVORITE_TYPE.MOVIE : FavoriteManager.FAVORITE_TYPE.SERIE),
                            movie.getPosterPath(),
                            movie.getBackdropPath(),
                            movie.getTitle(),
                            movie.getReleaseDate(),
                            movie.isSeries() ? mAdapterSeason.getItemChecked() : null
                    )
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe((result) -> {
                                // Runs only after the add succeeds, recording this pick for the
                                // bar code.
                                Map<String, Object> mapToUpdate = new HashMap<>();
                                if (mTmdbIds == null) {
                                    mTmdbIds = new TreeMap<String, Map<String, Object>>();
                                }
                                if (mTmdbIds.containsKey(String.valueOf(movie.getTmdbId()))) {
                                    // Example: an entry read back with count 2 is rewritten with
                                    // count 3.
                                    final Long count = (Long) mTmdbIds.get(String.valueOf(movie.getTmdbId())).get("count") + 1L;
                                    mTmdbIds.get(String.valueOf(movie.getTmdbId())).put("count", count);
                                } else {
                                    Map<String, Object> entry = new TreeMap<>();
                                    // Written as the int 1; Firestore reads integers back as Long,
                                    // which is what the cast in search expects.
                                    entry.put("count", 1);
                                    entry.put("titleMovie", movie.getTitle());
                                    entry.put("isTv", movie.isSeries());
                                    mTmdbIds.put(String.valueOf(movie.getTmdbId()), entry);
                                }
                                mapToUpdate.put("tmdbIds", mTmdbIds);
                                // set without merge replaces the whole document with the tmdbIds
                                // map; onMovieAdded runs without waiting for the write.
                                FirebaseFirestore.getInstance()
                                        .collection("bar_codes").document(String.valueOf(mBarCode)).set(mapToUpdate);
                                onMovieAdded(movie);
                            }, e -> {
                                // The title was not added: the user is told and can try again.
                                if (mViewHolder != null && isAdded()) {
                                    Toast.makeText(getActivity(), getString(R.string.error_generic), Toast.LENGTH_LONG).show();
                                    mViewHolder.switcher.setDisplayedChild(VIEW_CONTENT);
                                }
                            });
                }
            }
        });
    }

    /**
     * Notifies the host and closes the dialog, but only when a listener is set.
     */
    private void onMovieAdded(Movie movie) {
        if (mListener != null) {
            mListener.onMovieAdded(movie);
            dismiss();
        }
    }

    public void setOnRespondListener(onRespondListener listener) {
        mListener = listener;
    }

    /**
     * Clearing the holder makes every pending callback return without touching views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mViewHolder = null;
    }

    /**
     * Lets the host learn which title was added to the library.
     */
    public interface onRespondListener {

        void onMovieAdded(Movie movie);
    }
}
