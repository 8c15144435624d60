/*
 * Shows one of the signed-in user's saved lists (favorites, watch later or library) as a
 * two-column grid, filtered by the media type and flags passed to newInstance. The lifecycle must
 * run in order: onCreate reads the arguments, onCreateView binds the views, and onActivityCreated
 * creates the lists and starts loadData. loadData installs an adapter if needed, then queries the
 * Firestore collection for the user's documents. The completion listener rebuilds the shared
 * FavoriteManager cache, filters and sorts the local lists, and shows content, an empty message or
 * an error. Later, checkIfSomethingChanged compares the displayed list against the manager cache
 * and either trims rows in place or reloads everything.
 */
package com.dorlevio.unfilmpourcesoir.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.SimpleColorFilter;
import com.airbnb.lottie.model.KeyPath;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.activity.ActorActivity;
import com.dorlevio.unfilmpourcesoir.activity.MainActivity;
import com.dorlevio.unfilmpourcesoir.activity.MediaDetailActivity;
import com.dorlevio.unfilmpourcesoir.adapter.MovieAdapter;
import com.dorlevio.unfilmpourcesoir.adapter.SearchAdapter;
import com.dorlevio.unfilmpourcesoir.fragment.dialog.AddSeasonsToLibraryDialogFragment;
import com.dorlevio.unfilmpourcesoir.fragment.dialog.SortDialogFragment;
import com.dorlevio.unfilmpourcesoir.helper.DocumentFSHelper;
import com.dorlevio.unfilmpourcesoir.interfaces.ReloadFragment;
import com.dorlevio.unfilmpourcesoir.interfaces.onBackFragment;
import com.dorlevio.unfilmpourcesoir.manager.FavoriteManager;
import com.dorlevio.unfilmpourcesoir.manager.FiltersManager;
import com.dorlevio.unfilmpourcesoir.manager.SessionManager;
import com.dorlevio.unfilmpourcesoir.manager.SortManager;
import com.dorlevio.unfilmpourcesoir.model.FavorisWatchLater;
import com.dorlevio.unfilmpourcesoir.model.Movie;
import com.dorlevio.unfilmpourcesoir.model.SearchResponse;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps two parallel data paths, chosen once from mFavoriteType: actors go through mListActors and
 * SearchAdapter, every other type through mListMovie and MovieAdapter.
 */
public class UserDataFragment extends BaseLoadingFragment implements onBackFragment, ReloadFragment {

    private static final String ARG_TYPE = "ARG_TYPE";
    private static final String ARG_FAV_TYPE = "ARG_FAV_TYPE";
    private static final String ARG_IS_SEEN = "ARG_IS_SEEN";
    private static final String ARG_IS_WATCH_LATER_SERIE = "ARG_IS_WATCH_LATER_SERIE";
    private static final String ARG_IS_LIBRARY = "ARG_IS_LIBRARY";

    /**
     * Set in onCreateView and cleared in onDestroy; loadData does nothing while it is null.
     */
    private ViewHolder mViewHolder;

    private FavoriteManager.FAVORITE_MASTER_TYPE mUserDataType;
    private FavoriteManager.FAVORITE_TYPE mFavoriteType;

    private AddSeasonsToLibraryDialogFragment mAddSeasonLibraryDialog;

    MovieAdapter mMovieAdapter;
    SearchAdapter mSearchResultsAdapter;
    List<Movie> mListMovie;
    List<SearchResponse> mListActors;
    int currentPage;

    /**
     * Index of the switcher child shown for an empty library, which pairs the empty message with
     * the scan button.
     */
    private static final int VIEW_EMPTY_SCAN = 4;

    boolean isSeen;
    boolean mIsWatchLaterSerie;
    boolean mIsLibrary;

    /**
     * Set on the first onResume so that a later resume, but not the first, triggers a comparison
     * with the manager cache.
     */
    boolean hasInit;

    /**
     * Defaults to the movie tab, not seen, not the series watch-later tab and not the library
     * flag.
     */
    public static UserDataFragment newInstance(FavoriteManager.FAVORITE_MASTER_TYPE userDataType) {
        return newInstance(userDataType, FavoriteManager.FAVORITE_TYPE.MOVIE, false, false, false);
    }

    public static UserDataFragment newInstance(FavoriteManager.FAVORITE_MASTER_TYPE userDataType, FavoriteManager.FAVORITE_TYPE favoriteType, boolean isSeen, boolean isWatchLaterSerie, boolean isLibrary) {
        UserDataFragment fragment = new UserDataFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_TYPE, userDataType);
        args.putSerializable(ARG_FAV_TYPE, favoriteType);
        args.putBoolean(ARG_IS_SEEN, isSeen);
        args.putBoolean(ARG_IS_WATCH_LATER_SERIE, isWatchLaterSerie);
        args.putBoolean(ARG_IS_LIBRARY, isLibrary);

        fragment.setArguments(args);

        return fragment;
    }

    public UserDataFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() has a value only for instances built through newInstance; the no-arg
        // constructor alone leaves it without one.
        this.mUserDataType = (FavoriteManager.FAVORITE_MASTER_TYPE) getArguments().getSerializable(ARG_TYPE);
        this.mFavoriteType = (FavoriteManager.FAVORITE_TYPE) getArguments().getSerializable(ARG_FAV_TYPE);
        this.isSeen = getArguments().getBoolean(ARG_IS_SEEN);
        this.mIsWatchLaterSerie = getArguments().getBoolean(ARG_IS_WATCH_LATER_SERIE);
        this.mIsLibrary = getArguments().getBoolean(ARG_IS_LIBRARY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_data, container, false);

        setLayout(rootView);

        mViewHolder = new ViewHolder();
        mViewHolder.recyclerView = rootView.findViewById(R.id.recyclerView);
        mViewHolder.loader = rootView.findViewById(R.id.loader);
        mViewHolder.errorTextScan = rootView.findViewById(R.id.scan_text);
        mViewHolder.scan = rootView.findViewById(R.id.scan);

        return rootView;
    }

    @Override
    public void onActivityCreated(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The lists are created here rather than at declaration, so each activity creation starts
        // from empty lists before loadData clears and refills them.
        mListActors = new LinkedList<>();
        mListMovie = new LinkedList<>();

        // The "**" key path matches every layer of the Lottie animation, so the whole loader is
        // tinted with the accent color on each frame.
        mViewHolder.loader.addValueCallback(
                new KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                frameInfo -> new SimpleColorFilter(getResources().getColor(R.color.colorAccent))
        );

        loadData();
        setFabHideOnScroll(mViewHolder.recyclerView);

        // The cast requires the host activity to be MainActivity; scanning itself is handled
        // there.
        mViewHolder.scan.setOnClickListener(v -> {
            ((MainActivity) UserDataFragment.this.getActivity()).scan();
        });
    }

    /**
     * Load tabs data
     */
    private void loadData() {
        // Both lists are emptied up front, so a reload never shows stale rows while the new query
        // is pending.
        mListActors.clear();
        mListMovie.clear();

        if (mViewHolder != null) {
            // A view made again for a surviving fragment has a list without an adapter, so it
            // gets a new one too.
            if (mFavoriteType != FavoriteManager.FAVORITE_TYPE.ACTOR) {
                if (mMovieAdapter == null || mViewHolder.recyclerView.getAdapter() == null) {
                    // The loading state is shown only when a new adapter is built; a reload with
                    // an existing adapter keeps the current screen until the query completes.
                    showLoading();

                    mMovieAdapter = new MovieAdapter(getActivity(), false, true, isSeen);
                    mMovieAdapter.setOnMovieActionListener(actionListener);

                    mViewHolder.recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                    mViewHolder.recyclerView.setAdapter(mMovieAdapter);

                    // In the series library, a tap opens the season dialog instead of the detail
                    // screen; the dialog can report a change, which triggers a comparison with the
                    // manager cache, or ask to open the detail screen itself.
                    mMovieAdapter.setOnMovieClickedListener((movie, viewHolderPosition, activityOptionCompat) -> {
                        if (mUserDataType == FavoriteManager.FAVORITE_MASTER_TYPE.LIBRARY && mFavoriteType == FavoriteManager.FAVORITE_TYPE.SERIE) {
                            mAddSeasonLibraryDialog = AddSeasonsToLibraryDialogFragment.newInstance(String.valueOf(movie.getTmdbId()), true);
                            mAddSeasonLibraryDialog.setListener(new AddSeasonsToLibraryDialogFragment.onRespondListener() {
                                @Override
                                public void onMovieUpdated() {
                                    checkIfSomethingChanged();
                                }

                                @Override
                                public void onShowMovie() {
                                    MediaDetailActivity.startActivity(getActivity(), movie,true);
                                }
                            });

                            mAddSeasonLibraryDialog.show(getChildFragmentManager().beginTransaction(), "AddSeasonsToLibraryDialogFragment");
                        } else {
                            MediaDetailActivity.startActivity(getActivity(), movie, true);
                        }
                    });
                }
            } else {
                if (mSearchResultsAdapter == null || mViewHolder.recyclerView.getAdapter() == null) {
                    showLoading();

                    mSearchResultsAdapter = new SearchAdapter();

                    mViewHolder.recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                    mViewHolder.recyclerView.setAdapter(mSearchResultsAdapter);

                    mSearchResultsAdapter.setOnItemClickedListener(new SearchAdapter.onItemClickedListener() {
                        @Override
                        public void onItemDeleted(SearchResponse searchResponse) {
                            // The id was written by parseDocToSearchResponse from an int, so
                            // parsing it back gives the same TMDB id that the manager stores.
                            FavoriteManager.getInstance().remove(Integer.parseInt(searchResponse.getId()), mUserDataType, FavoriteManager.FAVORITE_TYPE.ACTOR);
                            checkIfSomethingChanged();
                        }

                        @Override
                        public void onItemClicked(SearchResponse searchResponse, int viewHolderPosition) {
                            // Only results whose media type is "person" open the actor screen; a
                            // tap on any other result does nothing.
                            if (searchResponse.getMediaType().equals("person")) {
                                ActorActivity.startActivity(getActivity(), searchResponse.toCast(),true);
                            }
                        }
                    });
                }
            }

            // Each master type maps to its own collection, and the query fetches every document of
            // the user in it; filtering by media type and seen state happens locally in the
            // completion listener.
            if (mUserDataType == FavoriteManager.FAVORITE_MASTER_TYPE.FAVORITE) {
                FirebaseFirestore.getInstance()
                        .collection("favorite")
                        .whereEqualTo("userId", SessionManager.getInstance().getUserId())
                        .get()
                        .addOnCompleteListener(mOnCompleteListener);
            } else if (mUserDataType == FavoriteManager.FAVORITE_MASTER_TYPE.WATCH_LATER) {
                FirebaseFirestore.getInstance()
                        .collection("watch_later")
                        .whereEqualTo("userId", SessionManager.getInstance().getUserId())
                        .get()
                        .addOnCompleteListener(mOnCompleteListener);
            } else if (mUserDataType == FavoriteManager.FAVORITE_MASTER_TYPE.LIBRARY) {
                FirebaseFirestore.getInstance()
                        .collection("library")
                        .whereEqualTo("userId", SessionManager.getInstance().getUserId())
                        .get()
                        .addOnCompleteListener(mOnCompleteListener);
            }
        }
    }

    /**
     * Shared by all three queries. The raw OnCompleteListener type is assigned from a
     * QuerySnapshot listener, so each task result is read as a QuerySnapshot.
     */
    private OnCompleteListener mOnCompleteListener = new OnCompleteListener<QuerySnapshot>() {
        @Override
        public void onComplete(@NonNull Task<QuerySnapshot> task) {
            if (task.isSuccessful() && task.getResult() != null && task.getResult().getDocuments() != null) {
                // The manager cache for this master type is rebuilt from scratch, so after each
                // successful query it mirrors that collection for the user across all media types,
                // not just this tab's.
                FavoriteManager.getInstance().clear(mUserDataType);
                // Only the latest query's documents are listed, even when an earlier query
                // completes after a later one started.
                mListMovie.clear();
                mListActors.clear();

                for (DocumentSnapshot snapshot : task.getResult().getDocuments()) {
                    // Every document feeds the manager cache before any local filtering, which is
                    // why the watch-later check below can look the item up by id.
                    FavoriteManager.getInstance().parseDoc(snapshot, mUserDataType);

                    if (mFavoriteType != FavoriteManager.FAVORITE_TYPE.ACTOR) {
                        Movie movie = parseDocToMovie(snapshot);

                        if (movie != null) {
                            // Favorites and library entries were already filtered by media type in
                            // parseDocToMovie, so they are added as they are.
                            if (mUserDataType == FavoriteManager.FAVORITE_MASTER_TYPE.FAVORITE || mUserDataType == FavoriteManager.FAVORITE_MASTER_TYPE.LIBRARY)
                            mListMovie.add(movie);
                            else if (mUserDataType == FavoriteManager.FAVORITE_MASTER_TYPE.WATCH_LATER) {
                                FavorisWatchLater favorisWatchLater = FavoriteManager.getInstance().getItem(mUserDataType, String.valueOf(movie.getTmdbId()));

                                // A watch-later item is kept only if its series status matches the
                                // tab and its seen flag equals isSeen. Example: on the movie tab
                                // with isSeen true, a seen MOVIE is kept, an unseen MOVIE is
                                // dropped and any SERIE is dropped.
                                if (favorisWatchLater != null
                                        && (((mIsWatchLaterSerie && favorisWatchLater.getType() == FavoriteManager.FAVORITE_TYPE.SERIE)
                                        || (!mIsWatchLaterSerie && favorisWatchLater.getType() != FavoriteManager.FAVORITE_TYPE.SERIE))
                                        && ((isSeen && favorisWatchLater.isSeen()) || (!isSeen && !favorisWatchLater.isSeen()))))
                                    mListMovie.add(movie);
                            }
                        }
                    } else {
                        SearchResponse responseSearch = parseDocToSearchResponse(snapshot);

                        if (responseSearch != null) {
                            mListActors.add(responseSearch);
                        }
                    }
                }

                // Only one list is filled, depending on mFavoriteType, so this tests whether the
                // active list has rows.
                if (mListMovie.size() > 0 || mListActors.size() > 0) {
                    if (mFavoriteType != FavoriteManager.FAVORITE_TYPE.ACTOR) {
                        orderListMovie();
                        // Sorting happens before handing the list over, so the adapter receives it
                        // already ordered.
                        mMovieAdapter.updateData(mListMovie);
                    } else {
                        orderListActor();
                        mSearchResultsAdapter.swapData(mListActors);
                    }

                    showContent();
                } else {
                    // An empty result is shown as an empty state, not an error.
                    manageEmpty();
                }
            } else {
                // A failed query or a missing result shows the generic error. The manager cache is
                // left as it was. getString needs the fragment attached.
                if (isAdded()) {
                    showError(UserDataFragment.this.getString(R.string.error_generic));
                }
            }
        }
    };

    private void manageEmpty() {
        // Stops when the fragment is not attached, because getString needs a context.
        if (!isAdded() || isDetached()) return;

        if (mUserDataType == FavoriteManager.FAVORITE_MASTER_TYPE.FAVORITE) {
            String message = "";
            int messageRes = 0;

            if (mFavoriteType == FavoriteManager.FAVORITE_TYPE.MOVIE) {
                messageRes = R.string.empty_favorite_movie;
            } else if (mFavoriteType == FavoriteManager.FAVORITE_TYPE.SERIE) {
                messageRes = R.string.empty_favorite_serie;
            } else if (mFavoriteType == FavoriteManager.FAVORITE_TYPE.ACTOR) {
                messageRes = R.string.empty_favorite_actor;
            }

            // The message resource is chosen only for MOVIE, SERIE and ACTOR; getString then turns
            // it into the text passed to showEmpty.
            message = getString(messageRes);
            showEmpty(message);
        } else if (mUserDataType == FavoriteManager.FAVORITE_MASTER_TYPE.WATCH_LATER) {
            int messageRes = 0;
            if (!isSeen) {
                // Four watch-later messages cover the combinations of the series tab and the seen
                // flag.
                messageRes = !mIsWatchLaterSerie ? R.string.empty_watch_later_movie : R.string.empty_watch_later_serie;
            } else {
                messageRes = !mIsWatchLaterSerie ? R.string.empty_watch_later_movie_seen : R.string.empty_watch_later_serie_seen;
            }

            String message = getString(messageRes);
            showEmpty(message);
        } else if (mUserDataType == FavoriteManager.FAVORITE_MASTER_TYPE.LIBRARY) {
            // Any library type other than MOVIE uses the series message.
            int emptyMessage = mFavoriteType == FavoriteManager.FAVORITE_TYPE.MOVIE ? R.string.empty_library_movie : R.string.empty_library_serie;

            if (mBaseViewHolder != null) {
                // The library uses its own switcher child with the scan button instead of
                // showEmpty, and only when the base view holder exists.
                mBaseViewHolder.switcher.setDisplayedChild(VIEW_EMPTY_SCAN);

                mViewHolder.errorTextScan.setText(getString(emptyMessage));
            }
        }
    }

    /**
     * Adapter callbacks write to the FavoriteManager first and then reconcile the visible list
     * with the manager.
     */
    private MovieAdapter.onActionListener actionListener = new MovieAdapter.onActionListener() {
        @Override
        public void onMovieDeleted(Movie movie) {
            // The removal type comes from the movie's series flag, so a series is removed as SERIE
            // and anything else as MOVIE.
            if(!isSeen)
                FavoriteManager.getInstance().remove(movie.getTmdbId(), mUserDataType, movie.isSeries() ? FavoriteManager.FAVORITE_TYPE.SERIE : FavoriteManager.FAVORITE_TYPE.MOVIE);
            else
                FavoriteManager.getInstance().remove(movie.getTmdbId(), mUserDataType, movie.isSeries() ? FavoriteManager.FAVORITE_TYPE.SERIE : FavoriteManager.FAVORITE_TYPE.MOVIE);

            // Reconciliation removes the deleted row from the list and the adapter, or shows the
            // empty state if nothing is left.
            checkIfSomethingChanged();
        }

        @Override
        public void onMovieSeen(Movie movie) {
            // The seen flag is always updated on the watch-later entry, whatever this fragment's
            // master type is.
            FavoriteManager.getInstance().updateSeen(movie.getTmdbId(), true, FavoriteManager.FAVORITE_MASTER_TYPE.WATCH_LATER, movie.isSeries() ? FavoriteManager.FAVORITE_TYPE.SERIE : FavoriteManager.FAVORITE_TYPE.MOVIE);

            // From a watch-later tab, the activity asks its fragments to reconcile, so the item
            // leaves the unseen tab and can appear in the seen one.
            if (mUserDataType == FavoriteManager.FAVORITE_MASTER_TYPE.WATCH_LATER) {
                ((MainActivity)getActivity()).reloadIfSomethingChangedFragment();
            }
        }
    };

    /**
     * Order list based on filters type
     */
    private void orderListMovie() {
        // Sorting is by case-insensitive title or by release calendar. Any other sort type keeps
        // the query order, which can still be reversed below.
        if (mListMovie == null) return;

        if (SortManager.getInstance().getSortType() == SortDialogFragment.SORT_TYPE.ALPHABET) {
            Collections.sort(mListMovie, (o1, o2) -> o1.getTitle().compareToIgnoreCase(o2.getTitle()));
        } else if (SortManager.getInstance().getSortType() == SortDialogFragment.SORT_TYPE.DATE) {
            Collections.sort(mListMovie, (o1, o2) -> o1.getReleaseCalendar().compareTo(o2.getReleaseCalendar()));
        }

        // The direction is applied by reversing the ascending result. Example: titles "b", "A",
        // "c" sort to A, b, c, and with "DESC" the list becomes c, b, A.
        if (FiltersManager.getInstance().getOrderBy().equals("DESC")) {
            Collections.reverse(mListMovie);
        }
    }

    /**
     * Same rules as orderListMovie, using the actor name and the release date string.
     */
    private void orderListActor() {
        if (mListActors == null) return;

        if (SortManager.getInstance().getSortType() == SortDialogFragment.SORT_TYPE.ALPHABET) {
            Collections.sort(mListActors, (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName()));
        } else if (SortManager.getInstance().getSortType() == SortDialogFragment.SORT_TYPE.DATE) {
            Collections.sort(mListActors, (o1, o2) -> o1.getReleaseDate().compareTo(o2.getReleaseDate()));
        }

        if (FiltersManager.getInstance().getOrderBy().equals("DESC")) {
            Collections.reverse(mListActors);
        }
    }

    /**
     * Returns null when the document's type string differs from this tab's type, except in watch
     * later, where every type passes and the seen and series filters are applied afterwards from
     * the manager item.
     */
    private Movie parseDocToMovie(DocumentSnapshot snapshot) {
        String type = DocumentFSHelper.getStringField(snapshot.getData(), "type");

        if (!mFavoriteType.toString().equals(type) && mUserDataType != FavoriteManager.FAVORITE_MASTER_TYPE.WATCH_LATER) return null;

        int tmdId = DocumentFSHelper.getIntField(snapshot.getData(), "tmdId");
        String posterPath = DocumentFSHelper.getStringField(snapshot.getData(), "posterPath");
        String backDropPath = DocumentFSHelper.getStringField(snapshot.getData(), "backdropPath");
        String title = DocumentFSHelper.getStringField(snapshot.getData(), "title");
        String releaseDate = DocumentFSHelper.getStringField(snapshot.getData(), "releaseDate");
        String typeMedia = DocumentFSHelper.getStringField(snapshot.getData(), "type");

        // The series flag is true only when the stored type is exactly "SERIE"; it later decides
        // the removal and seen-update type in actionListener.
        Movie movie = new Movie(typeMedia.equals("SERIE"));
        movie.setTmdbId(tmdId);
        movie.setPosterPath(posterPath);
        movie.setBackdropPath(backDropPath);

        movie.setTitle(title);
        movie.setProvider(Movie.MOVIE_PROVIDER.TMDB);
        movie.setReleaseDate(releaseDate);

        return movie;
    }

    /**
     * Returns null unless the document's type equals this fragment's type string, so only entries
     * of the ACTOR type become grid items.
     */
    private SearchResponse parseDocToSearchResponse(DocumentSnapshot snapshot) {
        String type = DocumentFSHelper.getStringField(snapshot.getData(), "type");

        if (!mFavoriteType.toString().equals(type)) return null;

        int tmdId = DocumentFSHelper.getIntField(snapshot.getData(), "tmdId");
        String posterPath = DocumentFSHelper.getStringField(snapshot.getData(), "posterPath");
        String title = DocumentFSHelper.getStringField(snapshot.getData(), "title");
        String releaseDate = DocumentFSHelper.getStringField(snapshot.getData(), "releaseDate");

        // The media type is set to "person", so the click handler in loadData opens the actor
        // screen for these items.
        SearchResponse responseSearch = new SearchResponse(String.valueOf(tmdId), title, posterPath, "person");
        responseSearch.setReleaseDate(releaseDate);

        return responseSearch;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume follows the load already started in onActivityCreated, so no comparison
        // is needed then; later resumes pick up manager changes made while the fragment was in the
        // background.
        if (hasInit) {
            checkIfSomethingChanged();
        }
        hasInit = true;
    }

    final void checkIfSomethingChanged() {
        // The list returned by the manager is filtered in place below, so the watch-later pruning
        // acts on that list object.
        List<FavorisWatchLater> listTmpCompare = FavoriteManager.getInstance().get(mUserDataType, mFavoriteType);
        int removeCount = 0;

        if (listTmpCompare != null) {
            if (mFavoriteType != FavoriteManager.FAVORITE_TYPE.ACTOR) {
                if (mUserDataType == FavoriteManager.FAVORITE_MASTER_TYPE.WATCH_LATER) {
                    // Walks backwards so that removing index i does not shift entries not yet
                    // visited. It keeps only entries that match this tab's series status and seen
                    // flag, the same rule as in the completion listener.
                    for (int i = listTmpCompare.size() - 1; i >= 0; i--) {
                        FavorisWatchLater item = listTmpCompare.get(i);

                        if ((mIsWatchLaterSerie && item.getType() == FavoriteManager.FAVORITE_TYPE.SERIE) || (!mIsWatchLaterSerie && item.getType() != FavoriteManager.FAVORITE_TYPE.SERIE)) {
                            if ((isSeen && item.isSeen()) || (!isSeen && !item.isSeen())) {
                                // pass
                            } else {
                                listTmpCompare.remove(i);
                            }
                        } else {
                            listTmpCompare.remove(i);
                        }
                    }
                }

                // If the manager has any entry not on screen, trimming cannot add it, so a full
                // reload runs and the method stops.
                for (FavorisWatchLater item : listTmpCompare) {
                    if (!containsInMovies(item)) {
                        reload();

                        return;
                    }
                }

                // Removes displayed rows missing from the manager, backwards so indices stay
                // valid, and at the same index in the adapter, which relies on the adapter rows
                // following mListMovie's order. Example: manager ids {10, 20}, shown {10, 20, 30}:
                // nothing is missing, 30 is removed and removeCount becomes 1.
                for (int i = mListMovie.size() - 1; i >= 0; i--) {
                    Movie tmpMovie = mListMovie.get(i);

                    if (!containsInList(listTmpCompare, tmpMovie.getTmdbId())) {
                        removeCount++;

                        mListMovie.remove(i);
                        mMovieAdapter.removeItem(i);
                    }
                }

                // One refresh of all rows follows the individual removals, only when at least one
                // row was removed.
                if (removeCount != 0) {
                    mMovieAdapter.allItemsChanged();
                }

                // Removing the last row switches to the empty state for this tab.
                if (mListMovie.size() == 0) {
                    manageEmpty();
                }
            } else {
                // For actors, a missing entry restarts loadData directly, not reload, so the actor
                // adapter is not cleared first.
                for (FavorisWatchLater item : listTmpCompare) {
                    boolean contain = false;

                    for (SearchResponse actor : mListActors) {
                        if (String.valueOf(item.getTmdId()).equals(actor.getId())) {
                            contain = true;
                            break;
                        }
                    }

                    if (!contain) {
                        loadData();

                        return;
                    }
                }

                // Same backward trim as for movies, converting the string id back to an int for
                // the comparison.
                for (int i = mListActors.size() - 1; i >= 0; i--) {
                    SearchResponse actor = mListActors.get(i);

                    if (!containsInList(listTmpCompare, Integer.parseInt(actor.getId()))) {
                        removeCount++;

                        mListActors.remove(i);
                        mSearchResultsAdapter.removeItem(i);
                    }
                }

                if (removeCount != 0) {
                    mSearchResultsAdapter.allItemsChanged();
                }

                if (mListActors.size() == 0) {
                    manageEmpty();
                }
            }
        }
    }

    /**
     * Ids are compared as strings, because the manager keeps them as strings while Movie keeps an
     * int.
     */
    private boolean containsInMovies(FavorisWatchLater item) {
        for (Movie movie : mListMovie) {
            if (item.getTmdId().equals(String.valueOf(movie.getTmdbId()))) return true;
        }

        return false;
    }

    /**
     * Linear search, giving a number of string comparisons equal to list size times rows for each
     * trim pass.
     */
    private boolean containsInList(List<FavorisWatchLater> listTmpCompare, int id) {
        for (FavorisWatchLater item : listTmpCompare) {
            if (item.getTmdId().equals(String.valueOf(id))) return true;
        }

        return false;
    }

    @Override
    public void reload() {
        // Each adapter is emptied only if it exists, so reload is possible before either adapter
        // is created.
        if (mMovieAdapter != null) mMovieAdapter.clearMovie(true);
        if (mSearchResultsAdapter != null) mSearchResultsAdapter.clearItems(true);

        // The adapters stay attached, so loadData only runs the query again and does not build new
        // adapters.
        loadData();
    }

    @Override
    public void reloadIfSomethingChanged() {
        checkIfSomethingChanged();
    }

    @Override
    protected void reTryLoading() {
        // Called from the base loading fragment on retry; it runs the same query path as the first
        // load.
        loadData();
    }

    @Override
    public void editMode(boolean enabled) {
        // Delegates to the adapter of the active data path, which is only created once loadData
        // has run.
        if (mFavoriteType != FavoriteManager.FAVORITE_TYPE.ACTOR) {
            mMovieAdapter.enableEditingMode(enabled, mUserDataType);
        } else {
            mSearchResultsAdapter.enableEditingMode(enabled);
        }
    }

    @Override
    public boolean isEditMode() {
        // Returns false without consulting either adapter.
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves back handling to the caller.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes the season dialog when the fragment pauses, so it does not stay open over another
        // screen; its callbacks refer to this fragment.
        if (mAddSeasonLibraryDialog != null) {
            mAddSeasonLibraryDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the holder makes any later loadData call skip its work.
        mViewHolder = null;
    }

    /**
     * Holds this fragment's own views; the loader, switcher and base holder come from
     * BaseLoadingFragment through setLayout.
     */
    static class ViewHolder {
        RecyclerView recyclerView;
        LottieAnimationView loader;
        TextView errorTextScan;
        ImageView scan;
    }
}
