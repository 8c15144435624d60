package com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response;

import com.google.firebase.firestore.Exclude;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A TMDB season with its episodes and credits, cached in Firestore (a bean). Setting the series
 * id or title also sets it on every episode, which the "seen" lists read.
 */
public class TMDBSeason implements Serializable {

    @SerializedName("season_number")
    private int seasonNumber;
    private List<TMDBEpisode> episodes;
    private TMDBCreditsResponse credits;
    private int serieId;
    private String serieTitle;

    public TMDBSeason() { }

    /**
     * A new list of the episodes' "season_episode" ids, which callers may change.
     */
    @Exclude
    public List<String> getEpisodesIds() {
        List<String> ids = new ArrayList<>();
        if (episodes != null) {
            for (TMDBEpisode episode : episodes) {
                ids.add(episode.getEpisodesIdFormatted());
            }
        }
        return ids;
    }

    public int getSeasonNumber() { return seasonNumber; }
    public void setSeasonNumber(int seasonNumber) { this.seasonNumber = seasonNumber; }

    public List<TMDBEpisode> getEpisodes() { return episodes; }
    public void setEpisodes(List<TMDBEpisode> episodes) { this.episodes = episodes; }

    public TMDBCreditsResponse getCredits() { return credits; }
    public void setCredits(TMDBCreditsResponse credits) { this.credits = credits; }

    public int getSerieId() { return serieId; }
    public void setSerieId(int serieId) {
        this.serieId = serieId;
        if (episodes != null) {
            for (TMDBEpisode episode : episodes) {
                episode.setSerieId(serieId);
            }
        }
    }

    public String getSerieTitle() { return serieTitle; }
    public void setSerieTitle(String serieTitle) {
        this.serieTitle = serieTitle;
        if (episodes != null) {
            for (TMDBEpisode episode : episodes) {
                episode.setSerieTitle(serieTitle);
            }
        }
    }
}
