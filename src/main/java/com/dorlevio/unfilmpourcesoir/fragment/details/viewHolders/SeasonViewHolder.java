/*
 * Binds a details-screen row that shows how many of a series' episodes are marked seen and lets
 * the user mark or unmark every episode of the selected season at once. bindViewHolder first fills
 * the progress bar from the EPISODE_SEEN favorite entry. It then picks the season whose number is
 * one more than the static mCurrentSeasonNumber, shows its label, and wires the seen button to add
 * or remove that season's episode ids in the same entry. mCurrentSeasonNumber is shared by all
 * instances and is loaded or saved through shared preferences by getCurrentSeasonNumber and
 * setCurrentSeasonNumber, so one of them must run before binding for the stored choice to apply.
 */
package com.dorlevio.unfilmpourcesoir.fragment.details.viewHolders;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.activity.BaseActivity;
import com.dorlevio.unfilmpourcesoir.application.Application;
import com.dorlevio.unfilmpourcesoir.fragment.details.InfosMasterAdapter;
import com.dorlevio.unfilmpourcesoir.manager.FavoriteManager;
import com.dorlevio.unfilmpourcesoir.manager.ProfileManager;
import com.dorlevio.unfilmpourcesoir.manager.SharedManager;
import com.dorlevio.unfilmpourcesoir.model.FavorisWatchLater;
import com.dorlevio.unfilmpourcesoir.model.Movie;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBSeason;
import com.dorlevio.unfilmpourcesoir.widget.MyShineButton;

import java.util.List;

public class SeasonViewHolder extends InfosViewHolder {
    private ProgressBar seasonsProgress;
    private TextView seasonsProgressText;
    private View seasonSelector;
    private TextView seasonSelectorText;
    private MyShineButton seenAll;
    private InfosMasterAdapter.onItemClicked onItemClicked;
    /**
     * Set only when a season matches during a bind and never cleared, so a rebind with no match
     * keeps the season and button wiring from the earlier bind.
     */
    private TMDBSeason season;
    /**
     * Zero-based index of the selected season, shared by every holder: 0 selects season 1, 2
     * selects season 3.
     */
    public static int mCurrentSeasonNumber;
    private BaseActivity activity;

    public SeasonViewHolder(View itemView, InfosMasterAdapter.onItemClicked onItemClicked, BaseActivity activity) {
        super(itemView);
        seasonsProgress = itemView.findViewById(R.id.seasons_progress);
        seasonsProgressText = itemView.findViewById(R.id.seasons_progress_text);
        seasonSelector = itemView.findViewById(R.id.season_selector);
        seasonSelectorText = itemView.findViewById(R.id.season_selector_text);
        seenAll = itemView.findViewById(R.id.seen);

        this.onItemClicked = onItemClicked;
        this.activity = activity;
    }

    @Override
    public void bindViewHolder(Movie movie, int position) {
        updateSeasonsProgress(movie);
        for (TMDBSeason season : movie.getSeasons()) {
            // With mCurrentSeasonNumber 2 this picks the season numbered 3; if no season matches,
            // the label keeps its earlier text.
            if (season.getSeasonNumber() == mCurrentSeasonNumber + 1) {
                // The label joins the season string, the season number and the episode count
                // formatted through the number_of_episodes string.
                seasonSelectorText.setText(Application.getInstance().getContext().getString(R.string.season) + " " + String.valueOf(season.getSeasonNumber()) + " (" + String.format(Application.getInstance().getContext().getString(R.string.number_of_episodes), season.getEpisodes().size()) + ")");
                this.season = season;
                break;
            }
        }
        // Choosing another season is left to the listener; this holder only reports the tap.
        seasonSelector.setOnClickListener(v -> {
            if (onItemClicked != null)
                onItemClicked.onSeasonClicked();
        });

        if (season != null) {
            seenAll.setBaseActivity(activity);
            seenAll.setOnClickListener(v -> {
                // A non-premium profile may mark a series only if it already has an EPISODE_SEEN
                // entry or fewer than 3 series have seen episodes. With 3 series tracked, a new
                // fourth is refused through canAccess and nothing is saved, while an already
                // tracked series still works.
                if (!ProfileManager.getInstance().isPremium()) {
                    if (!FavoriteManager.getInstance().exists(String.valueOf(season.getSerieId()), FavoriteManager.FAVORITE_MASTER_TYPE.EPISODE_SEEN)) {
                        if (FavoriteManager.getInstance().countSeriesWithEpisodes() >= 3) {
                            if (activity != null) {
                                activity.canAccess(true, true, R.string.require_premium_series_seen);
                            }
                            return;
                        }
                    }
                }
                // isChecked is still the state from before this tap, so unchecked means mark the
                // whole season as seen.
                FavorisWatchLater seenItem = FavoriteManager.getInstance().getItem(FavoriteManager.FAVORITE_MASTER_TYPE.EPISODE_SEEN, String.valueOf(season.getSerieId()));
                if (!seenAll.isChecked()) {
                    List<String> episodes;
                    if (seenItem != null) {
                        // The season's ids are appended to the stored list, skipping ids already
                        // there, and that list is then saved whole.
                        episodes = seenItem.getEpisodes();
                        for (String episode : season.getEpisodesIds()) {
                            if (!episodes.contains(episode))
                                episodes.add(episode);
                        }
                    } else {
                        // With no entry yet, the season's own id list is saved as the first set of
                        // seen episodes.
                        episodes = season.getEpisodesIds();
                    }
                    seenAll.setChecked(true, true);
                    FavoriteManager.getInstance().addWithEpisodes(season.getSerieId(), FavoriteManager.FAVORITE_MASTER_TYPE.EPISODE_SEEN, FavoriteManager.FAVORITE_TYPE.SERIE, "", "", season.getSerieTitle(), "", episodes);
                } else {
                    // If the button is checked but no entry exists, nothing is saved and the
                    // button stays checked.
                    if (seenItem != null) {
                        List<String> episodes = seenItem.getEpisodes();
                        for (String episode : season.getEpisodesIds()) {
                            if (episodes.contains(episode)) {
                                episodes.remove(episode);
                            }
                        }
                        // Once the last ids are removed the entry is deleted instead of saved
                        // empty: unmarking a 10-episode season when only those 10 were seen leaves
                        // size 0 and calls remove.
                        if (episodes.size() > 0) {
                            FavoriteManager.getInstance().addWithEpisodes(season.getSerieId(), FavoriteManager.FAVORITE_MASTER_TYPE.EPISODE_SEEN, FavoriteManager.FAVORITE_TYPE.SERIE, "", "", season.getSerieTitle(), "", episodes);
                        } else {
                            FavoriteManager.getInstance().remove(season.getSerieId(), FavoriteManager.FAVORITE_MASTER_TYPE.EPISODE_SEEN, FavoriteManager.FAVORITE_TYPE.SERIE);
                        }
                        seenAll.setChecked(false, true);
                    }
                }
                // The listener hears about every tap that passes the premium check, even when
                // nothing was saved.
                if (onItemClicked != null)
                    onItemClicked.onSeasonSeen();
            });

            seenAll.setAllowAuto(false);
            seenAll.setForcePremium(false);
            FavorisWatchLater item = FavoriteManager.getInstance().getItem(FavoriteManager.FAVORITE_MASTER_TYPE.EPISODE_SEEN, String.valueOf(season.getSerieId()));
            // The button starts checked only when the stored entry reports all of this season's
            // episodes seen, judged by season number and episode count; false is passed here where
            // the click handler passes true.
            seenAll.setChecked(item != null && item.isSeasonAllEpisodesSeen(String.valueOf(season.getSeasonNumber()), season.getEpisodes().size()), false);
        }
    }

    private void updateSeasonsProgress(Movie movie) {
        // The count covers seen episodes from every season of the series, keyed by the movie's
        // tmdb id.
        FavorisWatchLater item = FavoriteManager.getInstance().getItem(FavoriteManager.FAVORITE_MASTER_TYPE.EPISODE_SEEN, String.valueOf(movie.getTmdbId()));
        int countEpisodesSeen = item != null ? item.getEpisodes().size() : 0;
        // The cast truncates: 7 seen of 20 gives 35. A series that reports no episodes shows 0.
        int progress = movie.getNumberOfEpisodes() > 0 ? (int) ((((double) countEpisodesSeen / movie.getNumberOfEpisodes()) * 100)) : 0;
        seasonsProgress.setProgress(progress);
        seasonsProgressText.setText(Application.getInstance().getContext().getString(R.string.episodes_seen) + " : " + String.valueOf(countEpisodesSeen) + "/" + String.valueOf(movie.getNumberOfEpisodes()) + " (" + String.valueOf(progress) + "%)");
        seasonsProgress.setVisibility(View.VISIBLE);
        seasonsProgressText.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the index stored under "S_" or "M_" plus the tmdb id, defaulting to 0, and also copies
     * it into the static field.
     */
    public static int getCurrentSeasonNumber(Movie movie) {
        return SeasonViewHolder.mCurrentSeasonNumber = SharedManager.getInstance().getSharedPref().getInt(((movie.isSeries() ? "S_" : "M_") + String.valueOf(movie.getTmdbId())), 0);
    }

    public static void setCurrentSeasonNumber(int currentSeasonNumber, Movie movie) {
        // apply writes in the background, but the static field is updated right away so the next
        // bind already uses the new season.
        SharedManager.getInstance().getSharedPref().edit().putInt(((movie.isSeries() ? "S_" : "M_") + String.valueOf(movie.getTmdbId())), currentSeasonNumber).apply();
        SeasonViewHolder.mCurrentSeasonNumber = currentSeasonNumber;
    }
}
