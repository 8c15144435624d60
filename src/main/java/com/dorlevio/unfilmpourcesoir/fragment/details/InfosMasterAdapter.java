/*
 * Runs the whole details screen as one RecyclerView. Position 0 is the header, position 1 is the
 * tab strip, and every later row belongs to the tab whose title is held in mSelectedTab.
 * getItemViewType picks the row type by comparing that title with string resources, while
 * getItemCount takes the row count from TabsInfosHelper.getAdapterPosForTab, so both must describe
 * each tab's rows the same way. The tab row sets up listeners that update mSelectedTab and report
 * selection, scrolling and stickiness to an onTabListener. Chosen-season and score-loaded state
 * sits in static fields of the view holders and is cleared by reset.
 */
package com.dorlevio.unfilmpourcesoir.fragment.details;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.activity.BaseActivity;
import com.dorlevio.unfilmpourcesoir.application.Application;
import com.dorlevio.unfilmpourcesoir.fragment.details.viewHolders.ActorsViewHolder;
import com.dorlevio.unfilmpourcesoir.fragment.details.viewHolders.EpisodeViewHolder;
import com.dorlevio.unfilmpourcesoir.fragment.details.viewHolders.HeaderViewHolder;
import com.dorlevio.unfilmpourcesoir.fragment.details.viewHolders.InfosScoreViewHolder;
import com.dorlevio.unfilmpourcesoir.fragment.details.viewHolders.InfosViewHolder;
import com.dorlevio.unfilmpourcesoir.fragment.details.viewHolders.LoadingViewHolder;
import com.dorlevio.unfilmpourcesoir.fragment.details.viewHolders.MoviesViewHolder;
import com.dorlevio.unfilmpourcesoir.fragment.details.viewHolders.SeasonViewHolder;
import com.dorlevio.unfilmpourcesoir.fragment.details.viewHolders.TabsViewHolder;
import com.dorlevio.unfilmpourcesoir.fragment.details.viewHolders.TrailerViewHolder;
import com.dorlevio.unfilmpourcesoir.helper.TabsInfosHelper;
import com.dorlevio.unfilmpourcesoir.model.Cast;
import com.dorlevio.unfilmpourcesoir.model.Movie;
import com.dorlevio.unfilmpourcesoir.model.Video;
import com.dorlevio.unfilmpourcesoir.widget.MyTabLayout;
import com.dorlevio.unfilmpourcesoir.widget.StickHeaderItemDecoration;

public class InfosMasterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickHeaderItemDecoration.StickyHeaderInterface {

    /**
     * Type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; each must be distinct.
     */
    final private int VIEW_HEADER = 0;
    final private int VIEW_TABS = 1;
    final private int VIEW_INFOS = 2;
    final private int VIEW_ACTORS = 3;
    final private int VIEW_TRAILERS = 4;
    final private int VIEW_MOVIES = 5;
    final private int VIEW_SEASONS = 6;
    final private int VIEW_EPISODES = 7;
    final private int VIEW_LOADING = 8;

    private Movie mMovie;
    private BaseActivity mBaseActivity;
    /**
     * Title text of the current tab, not its index; every row below position 1 depends on it.
     */
    private String mSelectedTab;
    private onTabListener mOnTabsListener;
    private onItemClicked mOnItemClicked;
    /**
     * Tab index waiting to be applied the next time the tab row is bound, -1 meaning none;
     * onBindViewHolder uses it once and resets it.
     */
    private int tabSelected = -1;
    /**
     * Horizontal tab-strip scroll waiting to be applied on the next bind of the tab row, -1
     * meaning none.
     */
    private int tabScrollX = -1;
    /**
     * Passed to the tab layout only when its tabs are first loaded, so a later setMaxY does not
     * reach a tab row that is already set up.
     */
    private int maxY = 0;

    public InfosMasterAdapter(Movie movie, BaseActivity activity) {
        mMovie = movie;
        mBaseActivity = activity;
        // getItemViewType compares against this same resource, so the screen opens on the info and
        // score rows.
        mSelectedTab = Application.getInstance().getContext().getString(R.string.infos_tab_info_score);
        reset();
    }

    /**
     * Clears static state kept on view holder classes, which outlives any one adapter: the three
     * score-loaded flags and the chosen season. The constructor calls it so a new details screen
     * does not reuse the previous one's season or loaded scores.
     */
    public void reset() {
        // reset footers
        InfosScoreViewHolder.mAllocineLoaded = false;
        InfosScoreViewHolder.mTmdbLoaded = false;
        InfosScoreViewHolder.mImdbLoaded = false;

        // reset season position
        SeasonViewHolder.mCurrentSeasonNumber = 0;
    }

    @Override
    public int getItemViewType(int position) {

        switch (position) {
            case 0:
                return VIEW_HEADER;
            case 1:
                return VIEW_TABS;
            default:

                // A title that matches no branch, or a matched actors or seasons tab whose list is
                // null or empty, falls through to VIEW_LOADING.
                if (mSelectedTab.equals(Application.getInstance().getContext().getString(R.string.infos_tab_info_score))) {
                    return VIEW_INFOS;

                } else if (mSelectedTab.equals(Application.getInstance().getContext().getString(R.string.infos_tab_actors))) {
                    if (mMovie.getCasts() != null && mMovie.getCasts().size() > 0) {
                        return VIEW_ACTORS;
                    }

                } else if (mSelectedTab.equals(Application.getInstance().getContext().getString(R.string.infos_tab_trailers))) {
                    return VIEW_TRAILERS;

                } else if (mSelectedTab.equals(Application.getInstance().getContext().getString(mMovie.isSeries() ? R.string.recommanded_series : R.string.recommanded_movie))) {
                    return VIEW_MOVIES;

                } else if (mSelectedTab.equals(Application.getInstance().getContext().getString(R.string.infos_tab_seasons))) {
                    if (mMovie.getSeasons() != null && mMovie.getSeasons().size() > 0) {
                        // On the seasons tab, position 2 is the season row and each later position
                        // is an episode of the current season.
                        if (position == 2) return VIEW_SEASONS;
                        else return VIEW_EPISODES;
                    }
                }
                return VIEW_LOADING;
        }

    }

    @Override
    public int getItemCount() {

        int[] indices = TabsInfosHelper.getAdapterPosForTab(mMovie, mSelectedTab, SeasonViewHolder.getCurrentSeasonNumber(mMovie));
        // When the helper returns two entries, the second is taken as the last position, so the
        // count is one more: 9 gives 10 rows. Any other length leaves only the header and tab
        // rows.
        return indices.length == 2 ? indices[1] + 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        // Each type inflates its own layout and passes the holder the callback and activity it
        // needs; mOnItemClicked is read here, so setOnItemClicked must be called before holders
        // are created.
        switch (viewType) {
            case VIEW_HEADER:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.infos_header, parent, false);
                return new HeaderViewHolder(v, mBaseActivity, mOnItemClicked);

            case VIEW_TABS:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.infos_tabs, parent, false);
                return new TabsViewHolder(v);

            case VIEW_INFOS:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.infos_score, parent, false);
                return new InfosScoreViewHolder(v, mBaseActivity);

            case VIEW_ACTORS:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_actor, parent, false);
                return new ActorsViewHolder(v, mOnItemClicked, mBaseActivity);

            case VIEW_TRAILERS:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.infos_video, parent, false);
                return new TrailerViewHolder(v, mOnItemClicked);

            case VIEW_MOVIES:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.infos_movies, parent, false);
                return new MoviesViewHolder(v, mOnItemClicked, mBaseActivity);

            case VIEW_SEASONS:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.infos_season, parent, false);
                return new SeasonViewHolder(v, mOnItemClicked, mBaseActivity);

            case VIEW_EPISODES:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.infos_episode, parent, false);
                return new EpisodeViewHolder(v, mOnItemClicked, mBaseActivity);

            case VIEW_LOADING:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.infos_loading, parent, false);
                return new LoadingViewHolder(v);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int indiceOfItem;
        switch (getItemViewType(position)) {
            case VIEW_HEADER:
                ((InfosViewHolder) holder).bindViewHolder(mMovie, position);
                break;

            case VIEW_TABS:
                ((InfosViewHolder) holder).bindViewHolder(mMovie, position);

                // manage holder
                MyTabLayout tabLayout = ((TabsViewHolder) holder).tabLayout;
                // Tabs and listeners are set up only on the first bind of this holder; a later
                // rebind, as after notifyItemChanged(1), keeps the existing tabs and only applies
                // a pending selection or scroll.
                if (tabLayout.getTabCount() == 0) {
                    tabLayout.setMaxY(maxY);
                    TabsInfosHelper.loadTabs(tabLayout, mMovie);
                    tabLayout.setOnTabSelectedListener(tabPosition -> {
                        // No notify call follows, so the rows below position 1 change only when
                        // the adapter is next notified.
                        mSelectedTab = tabLayout.getTabAt(tabPosition).getText().toString();
                        if (mOnTabsListener != null) {
                            mOnTabsListener.onTabsSelected(tabPosition);
                        }
                    });
                    tabLayout.setOnScrollChangedListener((i, i1, i2, i3) -> {
                        if (mOnTabsListener != null) mOnTabsListener.onTabsScrolled(i);
                    });
                }

                // A pending selection from setTabSelected is used once: the title is read now, the
                // field is reset so later binds leave the tabs alone, and select is posted so it
                // runs after this bind returns.
                if (tabSelected != -1) {
                    mSelectedTab = tabLayout.getTabAt(tabSelected).getText().toString();

                    // A local copy, because the field is reset before the posted task runs.
                    int selected = tabSelected;
                    tabSelected = -1;

                    new Handler().post(() -> {
                        final TabLayout.Tab tabWanted = tabLayout.getTabAt(selected);
                        if (tabWanted != null) tabWanted.select();
                    });

                }

                // A pending scroll from setTabsScrollX is likewise applied once and then cleared.
                if (tabScrollX != -1) {
                    tabLayout.scrollTo(tabScrollX, 0);
                    tabScrollX = -1;
                }
                break;

            case VIEW_INFOS:
                ((InfosViewHolder) holder).bindViewHolder(mMovie, position);
                break;

            case VIEW_ACTORS:
                // The index doubles the offset past the tab row, so each row starts two entries
                // further on: position 4 gives offset 2 and start index 4.
                indiceOfItem = position - 2;
                ((InfosViewHolder) holder).bindViewHolder(mMovie, indiceOfItem == 0 ? 0 : indiceOfItem * 2);
                break;

            case VIEW_TRAILERS:
                ((TrailerViewHolder) holder).bindViewHolder(mMovie, position - 2);
                break;

            case VIEW_MOVIES:
                // Same doubling as the actors rows: position 3 gives offset 1 and start index 2.
                indiceOfItem = position - 2;
                ((InfosViewHolder) holder).bindViewHolder(mMovie, indiceOfItem == 0 ? 0 : indiceOfItem * 2);
                break;

            case VIEW_SEASONS:
                ((SeasonViewHolder) holder).bindViewHolder(mMovie, position - 2);
                break;

            case VIEW_EPISODES:
                // Episodes come after the header, tabs and season row, so position 3 is episode 0
                // of the season chosen in SeasonViewHolder.
                int realPosition = position - 3;
                ((EpisodeViewHolder) holder).bindViewHolder(mMovie, realPosition, SeasonViewHolder.getCurrentSeasonNumber(mMovie));
                break;

            case VIEW_LOADING:
                ((LoadingViewHolder) holder).bindViewHolder(mMovie, position, mSelectedTab.equals(Application.getInstance().getContext().getString(R.string.infos_tab_actors)) ? LoadingViewHolder.LOADING_INFO_TYPE.ACTORS : LoadingViewHolder.LOADING_INFO_TYPE.SEASONS);
                break;
        }

    }

    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        // Each item is reported as its own header position; isHeader then limits headers to
        // position 1.
        return itemPosition;
    }

    @Override
    public int getHeaderLayout(int headerPosition) {
        // The sticky header drawn is an empty layout; bindHeaderData only reports state to the
        // listener.
        return R.layout.infos_empty_header;
    }

    @Override
    public void bindHeaderData(View header, int headerPosition) {
        // Header position 0 reports the tabs as not stuck; any higher position reports them as
        // stuck.
        if (headerPosition < 1) {
            if (mOnTabsListener != null) mOnTabsListener.onTabsSticked(false);
        } else {
            if (mOnTabsListener != null) mOnTabsListener.onTabsSticked(true);
        }
    }

    @Override
    public boolean isHeader(int itemPosition) {
        // Only the tab row is a header.
        return itemPosition == 1;
    }

    public void setOnItemClicked(onItemClicked onItemClicked) {
        mOnItemClicked = onItemClicked;
    }

    public void setTabsListener(onTabListener listener) {
        mOnTabsListener = listener;
    }

    /**
     * Receives tab changes from the tab row: selected index, stuck state and horizontal scroll
     * offset.
     */
    public interface onTabListener {
        void onTabsSelected(int position);

        void onTabsSticked(boolean isSticked);

        void onTabsScrolled(int scroll);
    }

    public interface onItemClicked {

        // SIMILAR AND RECOMMANDED
        void onMovieClicked(Movie movie);

        // VIDEO
        void onVideoClicked(Video video);

        // TEXT
        void onTextClicked(String text);

        // ACTORS
        void onActorClicked(Cast actor);

        void onActorAddedToFavorites(boolean isFavorite, Cast actor);

        // SEASON
        void onSeasonSeen();

        void onSeasonClicked();

        // EPISODE
        void onEpisodeSeen();

        // IMAGE
        void onImageClicked(String path, String resolution);

        // POSTER
        void onPosterClicked();

    }

    /**
     * Changes the title at once and queues the index for the tab row; with notify set, rebinding
     * position 1 applies the selection in onBindViewHolder.
     */
    public void setTabSelected(int position, String title, boolean notify) {
        mSelectedTab = title;
        tabSelected = position;
        if (notify) notifyItemChanged(1);
    }

    /**
     * With notify false, the scroll waits until position 1 is next bound.
     */
    public void setTabsScrollX(int scrollX, boolean notify) {
        tabScrollX = scrollX;
        if (notify) notifyItemChanged(1);
    }

    /**
     * Has effect only if called before the tab row is first bound.
     */
    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }

    /**
     * Only holders created after this call get the new activity.
     */
    public void setBaseActivity(BaseActivity baseActivity) {
        mBaseActivity = baseActivity;
    }
}
