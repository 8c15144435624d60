/*
 * Gson fills the TMDB fields from an episode's JSON through their @SerializedName keys, and
 * Firestore stores and rebuilds the episode through its public getters and setters. The two
 * @Exclude getters are derived on each call and kept out of the stored document. serieId and
 * serieTitle are not part of the episode JSON; TMDBSeason's setters copy them onto every episode
 * in its list.
 */
package com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response;

import com.dorlevio.unfilmpourcesoir.helper.DateHelper;
import com.dorlevio.unfilmpourcesoir.model.Cast;
import com.dorlevio.unfilmpourcesoir.model.Crew;
import com.google.firebase.firestore.Exclude;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

/**
 * A TMDB episode. Cached in Firestore inside its season, so it is a bean; it knows its series
 * (id and title) for the "seen" lists, where it is keyed "season_episode".
 */
public class TMDBEpisode implements Serializable {

    /**
     * Together with seasonNumber this forms the "season_episode" key, so season 2 episode 5 is
     * keyed "2_5".
     */
    @SerializedName("episode_number")
    private int episodeNumber;
    @SerializedName("season_number")
    private int seasonNumber;
    private String name;
    private String overview;
    @SerializedName("still_path")
    private String stillPath;
    @SerializedName("vote_average")
    private double voteAverage;
    @SerializedName("vote_count")
    private int voteCount;
    @SerializedName("air_date")
    private String airDate;
    private List<Crew> crew;
    @SerializedName("guest_stars")
    private List<Cast> guestStars;
    /**
     * Filled by TMDBSeason.setSerieId and setSerieTitle for each of its episodes, which is how a
     * "seen" entry knows its series.
     */
    private int serieId;
    private String serieTitle;

    /**
     * Firestore needs this no-argument constructor to rebuild the episode from its season's cached
     * document.
     */
    public TMDBEpisode() { }

    @Exclude
    public String getEpisodesIdFormatted() {
        // Numbers are joined unpadded, so the underscore is what keeps the keys apart: season 1
        // episode 12 gives "1_12" and season 11 episode 2 gives "11_2".
        return seasonNumber + "_" + episodeNumber;
    }

    /**
     * The "yyyy-MM-dd" air date; the epoch when it is missing or unreadable.
     */
    @Exclude
    public Calendar getAirDateCalendar() {
        // Parsed again from the stored string on every call; no Calendar is kept on the episode or
        // written to Firestore.
        return DateHelper.parseTmdbDate(airDate);
    }

    public int getEpisodeNumber() { return episodeNumber; }
    public void setEpisodeNumber(int episodeNumber) { this.episodeNumber = episodeNumber; }

    public int getSeasonNumber() { return seasonNumber; }
    public void setSeasonNumber(int seasonNumber) { this.seasonNumber = seasonNumber; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getOverview() { return overview; }
    public void setOverview(String overview) { this.overview = overview; }

    public String getStillPath() { return stillPath; }
    public void setStillPath(String stillPath) { this.stillPath = stillPath; }

    public double getVoteAverage() { return voteAverage; }
    public void setVoteAverage(double voteAverage) { this.voteAverage = voteAverage; }

    public int getVoteCount() { return voteCount; }
    public void setVoteCount(int voteCount) { this.voteCount = voteCount; }

    public String getAirDate() { return airDate; }
    public void setAirDate(String airDate) { this.airDate = airDate; }

    public void setCrew(List<Crew> crew) { this.crew = crew; }
    public void setGuestStars(List<Cast> guestStars) { this.guestStars = guestStars; }

    public int getSerieId() { return serieId; }
    public void setSerieId(int serieId) { this.serieId = serieId; }

    public String getSerieTitle() { return serieTitle; }
    public void setSerieTitle(String serieTitle) { this.serieTitle = serieTitle; }
}
