/*
 * Sends typed text to the TMDB search endpoint and shows the matches two ways: as suggestions
 * under a floating search bar and as a paged two-column grid. Each keystroke reschedules one
 * shared runnable on a handler, so only text left unchanged for 250 ms reaches loadData.
 * mLastQueryEntered is the shared state: replies for any other query are dropped, and the grid's
 * pagination queries with it. A non-empty first page rebuilds the grid adapter, whose items then
 * arrive only through onPaginate. Clicking a suggestion or a grid item opens the movie/series
 * detail screen or the actor screen, chosen by media type.
 */
package com.dorlevio.unfilmpourcesoir.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.dravilor.widget.PaginatedRecyclerView;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.activity.ActorActivity;
import com.dorlevio.unfilmpourcesoir.activity.MediaDetailActivity;
import com.dorlevio.unfilmpourcesoir.adapter.SearchAdapter;
import com.dorlevio.unfilmpourcesoir.helper.ViewHelper;
import com.dorlevio.unfilmpourcesoir.manager.FiltersManager;
import com.dorlevio.unfilmpourcesoir.manager.ProfileManager;
import com.dorlevio.unfilmpourcesoir.manager.TrackManager;
import com.dorlevio.unfilmpourcesoir.model.SearchResponse;
import com.dorlevio.unfilmpourcesoir.retrofit.RetrofitManager;
import com.dorlevio.unfilmpourcesoir.retrofit.TMDBInterface;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBSearchResponse;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBSearchResponseItem;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchFragment extends BaseFragment {

    /**
     * Child indexes of the ViewAnimator switcher: 0 shows the result grid, 1 shows the empty
     * state.
     */
    private static final int VIEW_CONTENT = 0;
    private static final int VIEW_EMPTY = 1;

    /**
     * Latest query typed, or "" after clearing. Used to discard replies for older queries and as
     * the query for every grid page.
     */
    String mLastQueryEntered;
    SearchAdapter mSearchResultsAdapter;
    private Handler mHandler;
    /**
     * Last query sent to tracking, so onPause reports each distinct query only once.
     */
    private String mLastQueryEnteredTracked;
    ViewHolder mViewHolder;
    /**
     * Set on every non-clearing query change and reset by the first drag of the grid. Focus is
     * therefore cleared once per typing session, not on every drag.
     */
    private boolean isSuggestionsShown;

    /**
     * A single reused instance lets removeCallbacks cancel whatever search is still pending before
     * a new one is posted.
     */
    private loadDataRunnable loadDataRunnable = new loadDataRunnable();

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.recyclerView = v.findViewById(R.id.recyclerview);
        mViewHolder.search = v.findViewById(R.id.search);
        mViewHolder.switcher = v.findViewById(R.id.switcher);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHandler = new Handler();

        mLastQueryEnteredTracked = "";

        setupFloatingSearch();
        setupRecyclerview();

        // The empty state shows until a first non-empty reply arrives. Focus is requested 200 ms
        // later, once the views are laid out.
        mViewHolder.switcher.setDisplayedChild(VIEW_EMPTY);
        new Handler().postDelayed(() -> {
            if (mViewHolder != null) {
                mViewHolder.search.setSearchFocused(true);
            }
        }, 200);

        // Dragging the results while suggestions are up clears search focus, so the grid can be
        // scrolled without the suggestion list over it.
        mViewHolder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (isSuggestionsShown) {
                        isSuggestionsShown = false;
                        mViewHolder.search.clearSearchFocus();
                    }
                }
            }
        });
    }

    private void setupFloatingSearch() {

        // Going from text to empty cancels the pending load, forgets the query and clears the
        // suggestions. Any other change shows progress and reschedules the load 250 ms later, so a
        // burst of keystrokes sends a single request.
        mViewHolder.search.setOnQueryChangeListener((oldQuery, newQuery) -> {
            if (!oldQuery.equals("") && newQuery.equals("")) {
                mLastQueryEntered = "";
                mHandler.removeCallbacks(loadDataRunnable);
                mViewHolder.search.hideProgress();
                mViewHolder.search.clearSuggestions();
            } else {
                mViewHolder.search.showProgress();
                isSuggestionsShown = true;

                mLastQueryEntered = newQuery;
                mHandler.removeCallbacks(loadDataRunnable);
                loadDataRunnable.setSearch(newQuery);
                mHandler.postDelayed(loadDataRunnable, 250);
            }
        });

        mViewHolder.search.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
                // Only SearchResponse suggestions are handled. Media types other than movie, tv
                // and person open nothing but still hide the keyboard.
                if (mViewHolder != null && searchSuggestion instanceof SearchResponse) {
                    SearchResponse response = (SearchResponse) searchSuggestion;

                    if (response.getMediaType().equals("movie") || response.getMediaType().equals("tv")) {
                        MediaDetailActivity.startActivity(getActivity(), response.toMovie(), true);
                    } else if (response.getMediaType().equals("person")) {
                        ActorActivity.startActivity(getActivity(), response.toCast(), true);
                    }
                    ViewHelper.hideKeyboard(getActivity());

                    // Focus is cleared 500 ms later, after the new screen has been started.
                    new Handler().postDelayed(() -> {
                        if (mViewHolder != null) {
                            mViewHolder.search.clearSearchFocus();
                        }
                    }, 500);
                }
            }

            @Override
            public void onSearchAction(String currentQuery) {
            }
        });

        mViewHolder.search.setOnFocusChangeListener(new FloatingSearchView.OnFocusChangeListener() {
            @Override
            public void onFocus() {
            }

            @Override
            public void onFocusCleared() {
            }
        });

        mViewHolder.search.setOnHomeActionClickListener(new FloatingSearchView.OnHomeActionClickListener() {
            @Override
            public void onHomeClicked() {
            }
        });

        // Shifts the grid down by the suggestion list's height so the list does not cover the
        // first row.
        mViewHolder.search.setOnSuggestionsListHeightChanged(newHeight -> mViewHolder.recyclerView.setTranslationY((float) newHeight));

        // The clear button empties the grid and returns to the empty state. It does not cancel a
        // pending load; the runnable's own query check drops it instead.
        mViewHolder.search.setOnClearSearchActionListener(() -> {
            mLastQueryEntered = "";
            mViewHolder.switcher.setDisplayedChild(VIEW_EMPTY);
            mSearchResultsAdapter.clearItems(true);
        });
    }

    /**
     * Fetches page 1 for search and feeds the suggestions. Language and adult filter come from the
     * shared managers, so the grid's later pages use the same filters.
     */
    private void loadData(final String search) {
        TMDBInterface service = RetrofitManager.getClient(TMDBInterface.class);
        Call<TMDBSearchResponse> call = service.search(search, FiltersManager.getInstance().getLanguage(), 1, ProfileManager.getInstance().isAdultEnabled());
        call.enqueue(new Callback<TMDBSearchResponse>() {
            @Override
            public void onResponse(Call<TMDBSearchResponse> call, Response<TMDBSearchResponse> response) {
                // The reply is used only if its query is still the current one. If "al" answers
                // after "ali" was typed, it is ignored.
                if (mViewHolder != null && mLastQueryEntered.equals(search) && response.isSuccessful()) {

                    List<SearchResponse> newSuggestions = new ArrayList<>();
                    for (TMDBSearchResponseItem item : response.body().getResults()) {
                        newSuggestions.add(item.toSearchResponse());
                    }

                    if (newSuggestions.size() > 0) {
                        mViewHolder.switcher.setDisplayedChild(VIEW_CONTENT);
                    } else {
                        mViewHolder.switcher.setDisplayedChild(VIEW_EMPTY);
                    }

                    // At most four suggestions are shown: 10 results become the first 4, while 3
                    // stay 3.
                    mViewHolder.search.swapSuggestions(newSuggestions.size() > 4 ? newSuggestions.subList(0, 4) : newSuggestions);

                    // Progress is hidden only for a current reply. A stale reply leaves it to the
                    // newer request.
                    mViewHolder.search.hideProgress();

                    if (newSuggestions.size() > 0) {
                        // The grid is rebuilt with a fresh adapter and pagination rather than
                        // filled from these results, so its pages are fetched with the current
                        // query.
                        setupRecyclerview();
                    }
                } else if (mViewHolder != null && mLastQueryEntered.equals(search)) {
                    // An error status for the current query ends its progress too.
                    mViewHolder.search.hideProgress();
                }
            }

            @Override
            public void onFailure(Call<TMDBSearchResponse> call, Throwable t) {
                // Unlike onResponse, a network failure hides progress whatever the query, and it
                // also stops the grid's pagination.
                if (mViewHolder != null) {
                    mViewHolder.search.hideProgress();
                    mViewHolder.recyclerView.getPagination().notifyPaginationFinished();
                }
            }
        });
    }

    /**
     * Replaces the adapter, layout manager, pagination and click listener together. Calling it
     * again discards any items and in-flight pages of the previous adapter.
     */
    private void setupRecyclerview() {

        mSearchResultsAdapter = new SearchAdapter();

        mViewHolder.recyclerView.setAdapter(mSearchResultsAdapter);

        mViewHolder.recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mViewHolder.recyclerView.setPagination(new PaginatedRecyclerView.Pagination() {
            @Override
            public void onPaginate(int page) {

                // With no query there is nothing to fetch. The load is marked complete after 500
                // ms without any request.
                if (mLastQueryEntered == null || mLastQueryEntered.isEmpty()) {
                    new Handler().postDelayed(() -> {
                        if (mViewHolder != null) {
                            mViewHolder.recyclerView.getPagination().notifyLoadingCompleted();
                        }
                    }, 500);
                } else {

                    TMDBInterface service = RetrofitManager.getClient(TMDBInterface.class);
                    // A page that comes back after setupRecyclerview has replaced the adapter
                    // belongs to the old results and is dropped.
                    SearchAdapter adapter = mSearchResultsAdapter;
                    // The page number comes from the pagination, and the query is read now, not
                    // when the reply arrives.
                    Call<TMDBSearchResponse> call = service.search(mLastQueryEntered, FiltersManager.getInstance().getLanguage(), page, ProfileManager.getInstance().isAdultEnabled());
                    call.enqueue(new Callback<TMDBSearchResponse>() {
                        @Override
                        public void onResponse(Call<TMDBSearchResponse> call, Response<TMDBSearchResponse> response) {
                            if (mViewHolder != null && adapter == mSearchResultsAdapter && response.isSuccessful() && response.body() != null) {

                                List<SearchResponse> newPage = new ArrayList<>();
                                for (TMDBSearchResponseItem item : response.body().getResults()) {
                                    newPage.add(item.toSearchResponse());
                                }

                                mSearchResultsAdapter.addItems(newPage);

                                // More pages remain while page < total pages. Page 2 of 5 keeps
                                // paging, and page 5 of 5 finishes it.
                                if (response.body().getPage() < response.body().getTotalPages()) {
                                    mViewHolder.recyclerView.getPagination().notifyLoadingCompleted();
                                } else {
                                    mViewHolder.recyclerView.getPagination().notifyPaginationFinished();
                                }
                            } else {
                                // An error status ends the pagination, as a failed request does.
                                onFailure(call, null);
                            }
                        }

                        @Override
                        public void onFailure(Call<TMDBSearchResponse> call, Throwable t) {
                            // Only the adapter that started the request may end pagination, so an
                            // old page cannot stop a newer grid.
                            if (mViewHolder != null && adapter == mSearchResultsAdapter) {
                                mViewHolder.recyclerView.getPagination().notifyPaginationFinished();
                            }
                        }
                    });
                }
            }
        });

        // Same media-type dispatch as suggestion clicks. Unknown types do nothing.
        mSearchResultsAdapter.setOnItemClickedListener(new SearchAdapter.onItemClickedListener() {
            @Override
            public void onItemClicked(SearchResponse response, int position) {

                if (response.getMediaType().equals("movie") || response.getMediaType().equals("tv")) {
                    MediaDetailActivity.startActivity(getActivity(), response.toMovie(), true);
                } else if (response.getMediaType().equals("person")) {
                    ActorActivity.startActivity(getActivity(), response.toCast(), true);
                }
            }

            @Override
            public void onItemDeleted(SearchResponse object) {
            }
        });
    }

    @Override
    public void onPause() {
        ViewHelper.hideKeyboard(getActivity());
        // Reports the query when leaving the screen only if it is non-empty and differs from the
        // last one reported. Pausing twice on "dune" sends it once.
        if (!TextUtils.isEmpty(mLastQueryEntered) && !mLastQueryEnteredTracked.equals(mLastQueryEntered)) {
            mLastQueryEnteredTracked = mLastQueryEntered;
            TrackManager.getInstance().sendSearch(mLastQueryEntered);
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops any search still waiting on the handler so it cannot run after the fragment is
        // destroyed.
        mHandler.removeCallbacks(loadDataRunnable);
        mHandler = null;
        loadDataRunnable = null;
    }

    /**
     * Runs the delayed search. It still checks that search matches the latest query, so a search
     * scheduled for "ali" is skipped once the field has been cleared to "".
     */
    public class loadDataRunnable implements Runnable {
        private String search;

        public void setSearch(String search) {
            this.search = search;
        }

        @Override
        public void run() {
            if (search.equals(mLastQueryEntered)) {
                loadData(search);
            }
        }
    }

    /**
     * Holds the three views looked up once in onCreateView; every later access goes through this
     * holder.
     */
    static class ViewHolder {
        PaginatedRecyclerView recyclerView;
        FloatingSearchView search;
        ViewAnimator switcher;
    }
}
