/*
 * Shows a paged list of movies or TV series found through the TMDB discover endpoints, with the
 * mode fixed by a creation argument. Each page request reads the current filters from
 * FiltersManager, and each response replaces mPagination and appends its items to the adapter.
 * PaginatedRecyclerView asks for the next page through onPaginate, and each callback reports back
 * to it whether more pages remain. After the first load that ever succeeds on the device, a
 * four-step spotlight tutorial is shown over the list, and the back button closes it while it is
 * visible. Login, logout and retry all clear the list and reset the paging state.
 */
package com.dorlevio.unfilmpourcesoir.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.dravilor.widget.PaginatedRecyclerView;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.activity.MainActivity;
import com.dorlevio.unfilmpourcesoir.activity.MediaDetailActivity;
import com.dorlevio.unfilmpourcesoir.adapter.MovieAdapter;
import com.dorlevio.unfilmpourcesoir.helper.StringHelper;
import com.dorlevio.unfilmpourcesoir.helper.ViewHelper;
import com.dorlevio.unfilmpourcesoir.interfaces.ReloadFragment;
import com.dorlevio.unfilmpourcesoir.interfaces.onBackFragment;
import com.dorlevio.unfilmpourcesoir.interfaces.onLoggedFragment;
import com.dorlevio.unfilmpourcesoir.manager.FiltersManager;
import com.dorlevio.unfilmpourcesoir.manager.ProfileManager;
import com.dorlevio.unfilmpourcesoir.manager.SharedManager;
import com.dorlevio.unfilmpourcesoir.model.Movie;
import com.dorlevio.unfilmpourcesoir.model.Pagination;
import com.dorlevio.unfilmpourcesoir.retrofit.RetrofitManager;
import com.dorlevio.unfilmpourcesoir.retrofit.TMDBInterface;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBDiscoverMovieResponse;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBDiscoverSerieResponse;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBMovieResponse;
import com.dorlevio.unfilmpourcesoir.widget.CustomSpotLightTarget;
import com.takusemba.spotlight.OnSpotlightStateChangedListener;
import com.takusemba.spotlight.Spotlight;
import com.takusemba.spotlight.shape.Circle;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainFragment extends BaseLoadingFragment implements ReloadFragment, onLoggedFragment, onBackFragment {

    /**
     * Bundle key for the movie-or-series flag, written by newInstance and read in onCreate.
     */
    private static final String ARG_IS_MOVIES = "ARG_IS_MOVIES";


    /**
     * Two mode: SERIE or MOVIE
     */
    private boolean isMovies;
    /**
     * Holds the list view; it is set to null in onDestroy, so network callbacks that arrive later
     * check it and do nothing.
     */
    private ViewHolder mViewHolder;

    /**
     * Paging state from the latest response. It stays null until the first successful load, and
     * reTryLoading uses that null to tell a first load from a reload.
     */
    private Pagination mPagination;

    /**
     * Created in onActivityCreated; onResume and populateAdapter expect it to exist by then.
     */
    MovieAdapter mMovieAdapter;

    //Handle if TUTO is displayed
    private boolean isTutoVisible;
    /**
     * The running tutorial overlay, used by the shared next and close listeners and by
     * onBackPressed.
     */
    private Spotlight mSpotlight;
    private boolean isFtuShown;


    /**
     * Use this factory rather than the constructor, because onCreate reads the flag from the
     * arguments and would fail without them.
     */
    public static MainFragment newInstance(boolean isMovies) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_MOVIES, isMovies);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMovies = getArguments().getBoolean(ARG_IS_MOVIES);
        // Read once per instance. The adapter keeps the value from creation; populateAdapter sets
        // the field when it stores true and shows the tutorial.
        isFtuShown = SharedManager.getInstance().getSharedPref().getBoolean(SharedManager.FTU_SHOWN, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_main, container, false);
        setLayout(view);
        mViewHolder = new ViewHolder();
        mViewHolder.recyclerView = view.findViewById(R.id.recyclerView);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The layout manager and adapter must be in place before pagination is attached, because
        // the paginate callback fills this adapter.
        mViewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mMovieAdapter = new MovieAdapter(getActivity(), true);
        mMovieAdapter.setFtuShown(isFtuShown);

        mMovieAdapter.setOnMovieClickedListener((movie, position, view) -> MediaDetailActivity.startActivity(MainFragment.this.getActivity(), movie));

        mViewHolder.recyclerView.setAdapter(mMovieAdapter);
        showContent();

        // The widget passes a page number, but it is not used: loadMediasTMDB works out the page
        // from mPagination.
        mViewHolder.recyclerView.setPagination(new PaginatedRecyclerView.Pagination() {
            @Override
            public void onPaginate(int page) {
                // Only the TMDB provider is handled, so with any other provider a paginate request
                // loads nothing.
                if (FiltersManager.getInstance().getProvider() == FiltersManager.PROVIDER.TMDB) {
                    loadMediasTMDB();

                }
            }
        });

        // Change animations are turned off and their duration set to zero, so the full refresh in
        // onResume redraws rows without a change animation.
        RecyclerView.ItemAnimator animator = mViewHolder.recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        mViewHolder.recyclerView.getItemAnimator().setChangeDuration(0);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebinds every row when the fragment comes back, so changes made elsewhere, such as on
        // the detail screen, show in the list.
        mMovieAdapter.notifyDataSetChanged();
    }

    private void loadMediasTMDB() {
        showContent();

        TMDBInterface client = RetrofitManager.getClient(TMDBInterface.class);

        String releaseDateGte = "";
        String releaseDateLte = "";
        String primaryDate = "";
        String sortBy;
        String genreIds = "";
        int pageNumber = 1;
        int voteCount;
        String language;
        String certification = "";

        // Two different bounds are sent as a date range. Equal bounds are sent as the single
        // primary date, taken from the upper bound, and both range strings stay empty.
        if (!FiltersManager.getInstance().getPrimaryReleaseDateGte(isMovies).equals(FiltersManager.getInstance().getPrimaryReleaseDateLte(isMovies))) {
            releaseDateGte = FiltersManager.getInstance().getPrimaryReleaseDateGte(isMovies);
            releaseDateLte = FiltersManager.getInstance().getPrimaryReleaseDateLte(isMovies);
        } else {
            primaryDate = FiltersManager.getInstance().getPrimaryReleaseDateLte(isMovies);
        }

        sortBy = FiltersManager.getInstance().getSortBy(isMovies);
        // A genre id of -1 means no genre filter, so genreIds stays empty.
        if (FiltersManager.getInstance().getWithGenres(isMovies) != null
                && FiltersManager.getInstance().getWithGenres(isMovies).getId() != -1) {
            genreIds = String.valueOf(FiltersManager.getInstance().getWithGenres(isMovies).getId());
        }
        voteCount = FiltersManager.getInstance().getVoteCountGte(isMovies);

        language = FiltersManager.getInstance().getLanguage();

        // Asks for the page after the last one received. With no response yet the request is for
        // page 1, and after reload sets the current page to 0 the next request is also for page 1.
        if (mPagination != null) {
            pageNumber = mPagination.getCurrentPage() + 1;
        }
        if (isMovies) {
            // Movie searches with no genre ignore the filter's vote count and use 50 instead;
            // series searches always use the filter value.
            if (TextUtils.isEmpty(genreIds)) {
                voteCount = 50;
            }
            client.discover(releaseDateGte, releaseDateLte, primaryDate, voteCount, sortBy, genreIds, pageNumber, language,
                    ProfileManager.getInstance().isAdultEnabled(), certification).enqueue(new Callback<TMDBDiscoverMovieResponse>() {
                @Override
                public void onResponse(Call<TMDBDiscoverMovieResponse> call, Response<TMDBDiscoverMovieResponse> response) {
                    // Results that arrive after onDestroy are dropped.
                    if (mViewHolder != null) {

                        if (response.isSuccessful()) {
                            // The pagination must be stored before populateAdapter, which compares
                            // its current page with the total pages.
                            mPagination = response.body().toPagination();
                            populateAdapter(response.body().getResponse());
                        } else {
                            // Ends paging on a failed request, so the list stops asking for more
                            // pages while the error is shown.
                            mViewHolder.recyclerView.getPagination().notifyPaginationFinished();
                            showError(getString(R.string.error_generic));
                        }
                    }
                }

                @Override
                public void onFailure(Call<TMDBDiscoverMovieResponse> call, Throwable t) {
                    if (mViewHolder != null) {
                        mViewHolder.recyclerView.getPagination().notifyPaginationFinished();
                        showError(getString(R.string.error_generic));
                    }
                }
            });
        } else {
            // Series requests do not send the adult setting but otherwise use the same filters;
            // the response is turned into the same movie items.
            client.discoverTv(releaseDateGte, releaseDateLte, primaryDate, voteCount, sortBy, genreIds, pageNumber, language, certification).enqueue(new Callback<TMDBDiscoverSerieResponse>() {
                @Override
                public void onResponse(Call<TMDBDiscoverSerieResponse> call, Response<TMDBDiscoverSerieResponse> response) {
                    if (mViewHolder != null) {

                        if (response.isSuccessful()) {
                            mPagination = response.body().toPagination();
                            populateAdapter(response.body().getResponse());
                        } else {
                            mViewHolder.recyclerView.getPagination().notifyPaginationFinished();
                            showError(getString(R.string.error_generic));
                        }
                    }
                }

                @Override
                public void onFailure(Call<TMDBDiscoverSerieResponse> call, Throwable t) {
                    if (mViewHolder != null) {
                        mViewHolder.recyclerView.getPagination().notifyPaginationFinished();
                        showError(getString(R.string.error_generic));
                    }
                }
            });
        }
    }

    /**
     * Turns one page of TMDB results into Movie items and appends them. It then tells the list
     * whether more pages remain, shows the tutorial once, and shows the empty state if the list is
     * still empty.
     */
    private void populateAdapter(List<TMDBMovieResponse> mediaMovieDatasResponse) {
        List<Movie> movieList = new ArrayList<>();
        for (TMDBMovieResponse media : mediaMovieDatasResponse) {
            //Check if movie title language should be include in CJKV families
            Movie movie = media.toMovie();
            // In effect, an item is skipped only when its title is non-empty and
            // StringHelper.isCJK accepts it; an empty title is always kept.
            if (!TextUtils.isEmpty(movie.getTitle()) && (TextUtils.isEmpty(movie.getTitle()) || StringHelper.isCJK(movie.getTitle()))) {
                continue;
            }
            movieList.add(media.toMovie());
        }

        mMovieAdapter.addMovie(movieList);

        // For example, page 3 of 10 lets the list ask for more, while page 10 of 10 finishes
        // paging.
        if (mPagination.getCurrentPage() < mPagination.getTotalPages()) {
            if (mViewHolder != null) {
                mViewHolder.recyclerView.getPagination().notifyLoadingCompleted();
            }
        } else {
            mViewHolder.recyclerView.getPagination().notifyPaginationFinished();
        }

        // The flag is saved before the tutorial starts, so it runs at most once even if this
        // fragment or a later one loads again.
        if (!isFtuShown) {
            SharedManager.getInstance().getSharedPref().edit().putBoolean(SharedManager.FTU_SHOWN, true).apply();
            isFtuShown = true;
            showFtu();
        }

        // Empty only when no page so far kept an item, not when this page alone kept none.
        if (mMovieAdapter.getItemCount() == 0) {
            showEmpty(getString(R.string.empty_search));
        }

    }

    @Override
    public void updateAccount() {
        ((MainActivity) getActivity()).updateAccount();
    }

    @Override
    public void loginIsDone() {
        // Login and logout both clear the list through reload, so the results are fetched again
        // with the new account state.
        reload();
    }

    @Override
    public void logoutIsDone() {
        reload();
    }

    @Override
    public void reload() {
        // Does nothing before the first successful load. Otherwise both branches empty the adapter
        // and set the paging to page 0 of 1, so the next request is for page 1.
        if (mPagination != null) {
            if (mPagination.getCurrentPage() < mPagination.getTotalPages() && !mViewHolder.recyclerView.getPagination().isFinished()) {
                mPagination.setCurrentPage(0);
                mPagination.setTotalPages(1);
                mMovieAdapter.clearMovie(true);
                showContent();
            } else {
                // Paging had already finished here, either at the last page or after an error, so
                // the widget must be reset before it asks for pages again.
                mMovieAdapter.clearMovie(true);
                mPagination.setCurrentPage(0);
                mPagination.setTotalPages(1);
                mViewHolder.recyclerView.getPagination().notifyPaginationReset();
                showContent();
            }
        }
    }

    @Override
    protected void reTryLoading() {
        // With no page ever received, the first page is requested directly; otherwise the list is
        // reset through reload.
        if (mPagination == null) {
            loadMediasTMDB();
        } else {
            reload();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mViewHolder = null;
        mSpotlight = null;
    }


    /**
     * Builds and starts the tutorial once the list has been laid out, because the target points
     * are computed from its width and window position.
     */
    private void showFtu() {
        final ViewTreeObserver observer = mViewHolder.recyclerView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the tutorial start only once, even if layout
                // happens again. The removal method was renamed in API 16, so older devices use
                // the old name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mViewHolder.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mViewHolder.recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                int[] loc = new int[2];
                mViewHolder.recyclerView.getLocationInWindow(loc);
                // This is a 16:9 row height based on the list width, with integer division. For a
                // width of 1080 it is 1080/16 = 67, times 9 = 603.
                int heightVignette = (mViewHolder.recyclerView.getWidth() / 16) * 9;
                float x = mViewHolder.recyclerView.getWidth() - ViewHelper.dpToPixel(35);

                // The first target sits near the top-right corner, slightly above the list, 25 dp
                // in from the right edge and 28 dp above the list's top.
                CustomSpotLightTarget target1 = new CustomSpotLightTarget.Builder(getActivity())
                        .setPoint(mViewHolder.recyclerView.getWidth() - ViewHelper.dpToPixel(25), loc[1] - ViewHelper.dpToPixel(28))
                        .setShape(new Circle(100))
                        .setOnClose(mCloseSpotLight)
                        .setOnNextClicked(mNextSpotLight)
                        .setTitle(getString(R.string.ftu_title_search))
                        .setDescription(getString(R.string.ftu_search))
                        .build();


                // The next three targets share the x position 35 dp in from the right edge. They
                // sit at one sixth, one half and five sixths of the first row's height: with a
                // height of 603 that is 100, 301 and 503 pixels below the list's top.
                CustomSpotLightTarget target2 = new CustomSpotLightTarget.Builder(getActivity())
                        .setPoint(x, loc[1] + (heightVignette / 3 / 2))
                        .setShape(new Circle(100))
                        .setOnClose(mCloseSpotLight)
                        .setOnNextClicked(mNextSpotLight)
                        .setTitle(getString(R.string.ftu_title_fav))
                        .setDescription(getString(R.string.ftu_fav))
                        .build();

                CustomSpotLightTarget target3 = new CustomSpotLightTarget.Builder(getActivity())
                        .setPoint(x, loc[1] + (heightVignette / 2))
                        .setShape(new Circle(100))
                        .setOnClose(mCloseSpotLight)
                        .setOnNextClicked(mNextSpotLight)
                        .setTitle(getString(R.string.ftu_title_watch_later))
                        .setDescription(getString(R.string.ftu_watch_later))
                        .build();

                CustomSpotLightTarget target4 = new CustomSpotLightTarget.Builder(getActivity())
                        .setPoint(x, loc[1] + heightVignette - (heightVignette / 3 / 2))
                        .setShape(new Circle(100))
                        .setOnClose(mCloseSpotLight)
                        .setOnNextClicked(mNextSpotLight)
                        .setTitle(getString(R.string.ftu_title_library))
                        .setDescription(getString(R.string.ftu_library))
                        .build();


                // isTutoVisible follows the overlay's start and end so that onBackPressed can
                // close it.
                mSpotlight = Spotlight.with(getActivity())
                        .setOverlayColor(R.color.background_spot_light)
                        .setDuration(20L)
                        .setAnimation(new DecelerateInterpolator(1.1f))
                        .setTargets(target1, target2, target3, target4)
                        .setClosedOnTouchedOutside(true)
                        .setOnSpotlightStateListener(new OnSpotlightStateChangedListener() {
                            @Override
                            public void onStarted() {
                                isTutoVisible = true;
                            }

                            @Override
                            public void onEnded() {
                                isTutoVisible = false;
                            }
                        });
                mSpotlight.start();

            }
        });
    }


    /**
     * Shared by all four targets. It closes the current target, so the overlay moves on to the
     * next one.
     */
    private View.OnClickListener mNextSpotLight = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSpotlight.closeCurrentTarget();
        }
    };

    /**
     * Shared by all four targets. It closes the whole tutorial at once.
     */
    private View.OnClickListener mCloseSpotLight = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSpotlight.closeSpotlight();
        }
    };

    /**
     * Returns true when the back press closed the tutorial, so the caller should not handle it as
     * well.
     */
    @Override
    public boolean onBackPressed() {
        if (isTutoVisible && mSpotlight != null) {
            mSpotlight.closeSpotlight();
            isTutoVisible = false;
            return true;
        }
        return false;
    }

    @Override
    public void editMode(boolean isEditMode) {

    }

    @Override
    public boolean isEditMode() {
        return false;
    }

    @Override
    public void reloadIfSomethingChanged() {

    }

    /**
     * Holds the view found in onCreateView so that later lifecycle steps and callbacks don't have
     * to look it up again.
     */
    static class ViewHolder {
        PaginatedRecyclerView recyclerView;
    }


}
