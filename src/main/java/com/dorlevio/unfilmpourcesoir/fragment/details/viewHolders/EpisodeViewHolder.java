/*
 * Shows one episode of one season in the details list and lets the user mark it as seen. The
 * three-argument bind checks the season and episode indices, then fills the still image, title,
 * score line and overview. It wires the seen button to the series' EPISODE_SEEN record in
 * FavoriteManager, which holds a list of seen episode ids. Image taps, text taps and seen changes
 * are reported to the shared item listener.
 */
package com.dorlevio.unfilmpourcesoir.fragment.details.viewHolders;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.activity.BaseActivity;
import com.dorlevio.unfilmpourcesoir.application.Application;
import com.dorlevio.unfilmpourcesoir.fragment.details.InfosMasterAdapter;
import com.dorlevio.unfilmpourcesoir.helper.ConfigHelper;
import com.dorlevio.unfilmpourcesoir.manager.FavoriteManager;
import com.dorlevio.unfilmpourcesoir.manager.ProfileManager;
import com.dorlevio.unfilmpourcesoir.model.FavorisWatchLater;
import com.dorlevio.unfilmpourcesoir.model.Movie;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBEpisode;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBSeason;
import com.dorlevio.unfilmpourcesoir.widget.MyShineButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds a single episode row through the three-argument bindViewHolder. The two-argument override
 * does nothing.
 */
public class EpisodeViewHolder extends InfosViewHolder {

    public ImageView image;
    public TextView  title;
    public TextView  score;
    public TextView description;
    private MyShineButton seen;
    private BaseActivity activity;



    private InfosMasterAdapter.onItemClicked mListener;

    public EpisodeViewHolder(View itemView, InfosMasterAdapter.onItemClicked listener, BaseActivity activity) {
        super(itemView);
        image = itemView.findViewById(R.id.image);
        title = itemView.findViewById(R.id.title);
        score = itemView.findViewById(R.id.score);
        description = itemView.findViewById(R.id.description);
        seen =  itemView.findViewById(R.id.seen);
        this.activity = activity;
        mListener = listener;
    }

    @Override
    public void bindViewHolder(Movie movie, int position) {
    }

    public void bindViewHolder(final Movie movie, int position,  int seasonPosition) {

        // The season index must fall within the seasons list, and the episode index must fall
        // within that season's non-null episode list; otherwise the row is left untouched.
        if (movie != null && movie.getSeasons() != null && (seasonPosition < movie.getSeasons().size())
         && (movie.getSeasons().get(seasonPosition).getEpisodes() != null) && (position < movie.getSeasons().get(seasonPosition).getEpisodes().size()  )) {

            final TMDBEpisode episode = movie.getSeasons().get(seasonPosition).getEpisodes().get(position);

            Picasso.get().load(Application.getInstance().getContext().getString(R.string.tmdb_image_url) + "w200/" + episode.getStillPath()).placeholder(ConfigHelper.getPlaceholder()).noFade().into(image);
            title.setText(episode.getName());
            int vote = episode.getVoteCount();
            // For episode 5 with an average of 7.46 and 12 votes the line reads "E.5 <score>
            // 7.5/10 (12 <votes>)"; %.1f uses the default locale, so the decimal mark may be a
            // comma, and counts of 0 or 1 take the singular vote string.
            score.setText("E." + String.valueOf(episode.getEpisodeNumber()) + " " + activity.getString(R.string.score) + " " + String.format("%.1f", episode.getVoteAverage())+  "/10 (" + String.valueOf(vote) + " " + Application.getInstance().getContext().getString(vote > 1 ? R.string.votes : R.string.vote) + ")");

            // An empty overview shows the upcoming-description text, and tapping it does nothing
            // because the listener only fires for a non-empty overview.
            description.setText(!TextUtils.isEmpty(episode.getOverview()) ? episode.getOverview() : activity.getString(R.string.description_upcoming));
            description.setOnClickListener(v -> {
                if (!TextUtils.isEmpty(episode.getOverview())) mListener.onTextClicked(episode.getOverview());
            });

            // The row shows the small w200 still, while a tap asks the listener for the same path
            // at w500.
            image.setOnClickListener(v -> mListener.onImageClicked(episode.getStillPath(), "w500"));

            /**
             * Seen episodes
             */
            seen.setBaseActivity(activity);
            seen.setOnClickListener(v -> {
                // Free users may mark episodes in at most three series: a series that already has
                // a seen record can still be changed, but a new one gets the premium prompt once
                // three series with episodes are counted.
                if (!ProfileManager.getInstance().isPremium() && !FavoriteManager.getInstance().exists(String.valueOf(episode.getSerieId()), FavoriteManager.FAVORITE_MASTER_TYPE.EPISODE_SEEN) && FavoriteManager.getInstance().countSeriesWithEpisodes() >= 3) {
                    if (activity != null)  activity.canAccess(true, true, R.string.require_premium_series_seen);
                }else {

                    // The series' record is read first; the button's state before the tap then
                    // picks adding or removing this episode, and each branch sets the new state
                    // itself with setChecked.
                    FavorisWatchLater favorite = FavoriteManager.getInstance().getItem(FavoriteManager.FAVORITE_MASTER_TYPE.EPISODE_SEEN, String.valueOf(episode.getSerieId()));
                    /**
                     * Add seen
                     */
                    if (!seen.isChecked()) {
                        List<String> episodesId;
                        if (favorite != null) {
                            // The record's existing list is extended in place, skipping an id
                            // already present, and is then written back whole through
                            // addWithEpisodes.
                            episodesId = favorite.getEpisodes();
                            if (!episodesId.contains(episode.getEpisodesIdFormatted()))  episodesId.add(episode.getEpisodesIdFormatted());
                        } else {
                            // With no record yet, a new list holding only this episode starts the
                            // series' seen record.
                            episodesId = new ArrayList<>();
                            episodesId.add(episode.getEpisodesIdFormatted());
                        }
                        FavoriteManager.getInstance().addWithEpisodes(episode.getSerieId(), FavoriteManager.FAVORITE_MASTER_TYPE.EPISODE_SEEN, FavoriteManager.FAVORITE_TYPE.SERIE, "", "", episode.getSerieTitle(), "", episodesId);
                        seen.setChecked(true, true);
                    /**
                     * Remove seen
                     */
                    }else if (favorite != null){
                        List<String> episodesId = favorite.getEpisodes();
                        if (episodesId.contains(episode.getEpisodesIdFormatted()))  episodesId.remove(episode.getEpisodesIdFormatted());
                        // When the removal leaves the list empty, the whole series record is
                        // removed rather than saved with no episodes.
                        if (episodesId.size() > 0){
                            FavoriteManager.getInstance().addWithEpisodes(episode.getSerieId(), FavoriteManager.FAVORITE_MASTER_TYPE.EPISODE_SEEN, FavoriteManager.FAVORITE_TYPE.SERIE, "", "", episode.getSerieTitle(), "", episodesId);
                        }else  FavoriteManager.getInstance().remove(episode.getSerieId(), FavoriteManager.FAVORITE_MASTER_TYPE.EPISODE_SEEN, FavoriteManager.FAVORITE_TYPE.SERIE);
                        seen.setChecked(false, true);
                    }
                    // The listener is notified after both adding and removing.
                    if (mListener != null){
                        mListener.onEpisodeSeen();
                    }
                }
            });
            seen.setAllowAuto(false);

            FavorisWatchLater favorite = FavoriteManager.getInstance().getItem(FavoriteManager.FAVORITE_MASTER_TYPE.EPISODE_SEEN, String.valueOf(episode.getSerieId()));
            // The initial checked state comes from the series record with a season_episode key,
            // for example "2_5" for season 2 episode 5; with no record the button starts
            // unchecked.
            seen.setChecked((favorite != null &&  favorite.isEpisodeSeen(String.valueOf(episode.getSeasonNumber()) + "_" + String.valueOf(episode.getEpisodeNumber()))), false);
        }
    }
}
