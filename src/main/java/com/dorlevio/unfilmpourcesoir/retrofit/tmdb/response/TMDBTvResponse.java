/*
 * Gson fills series details, and callers read them only through getters, with no conversion to
 * Movie here. getStatistics builds a new Statistics from the two vote fields on each call. Keys
 * missing from the JSON leave ints at 0, booleans false and objects or lists null.
 */
package com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response;

import com.dorlevio.unfilmpourcesoir.model.Cast;
import com.dorlevio.unfilmpourcesoir.model.Genre;
import com.dorlevio.unfilmpourcesoir.model.Statistics;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * TMDB series details, with the appended videos and recommendations.
 */
public class TMDBTvResponse {

    private int id;
    private String name;
    private String overview;
    @SerializedName("first_air_date")
    private String firstAirDate;
    @SerializedName("poster_path")
    private String posterPath;
    @SerializedName("backdrop_path")
    private String backdropPath;
    @SerializedName("number_of_seasons")
    private int numberOfSeasons;
    @SerializedName("number_of_episodes")
    private int numberOfEpisodes;
    @SerializedName("in_production")
    private boolean inProduction;
    /**
     * A list of runtimes in minutes that may be null or empty, so readers must check it before
     * taking a value.
     */
    @SerializedName("episode_run_time")
    private List<Integer> episodeRunTime;
    private List<Genre> genres;
    @SerializedName("vote_average")
    private double voteAverage;
    @SerializedName("vote_count")
    private int voteCount;
    /**
     * Creators are read into Cast, so only the Cast fields whose names match the created_by
     * entries get filled.
     */
    @SerializedName("created_by")
    private List<Cast> createdBy;
    /**
     * Reuses TMDBEpisode; it stays null when the JSON gives no next episode.
     */
    @SerializedName("next_episode_to_air")
    private TMDBEpisode nextEpisodeToAir;
    /**
     * Series recommendations go into TMDBDiscoverTvRecommendedResponse, while TMDBMovieResponse
     * reads its recommendations into TMDBDiscoverMovieResponse.
     */
    private TMDBDiscoverTvRecommendedResponse recommendations;
    private TMDBVideos videos;

    public Statistics getStatistics() {
        return new Statistics(voteAverage, voteCount);
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public String getOverview() { return overview; }
    public String getFirstAirDate() { return firstAirDate; }
    public String getPosterPath() { return posterPath; }
    public String getBackdropPath() { return backdropPath; }
    public int getNumberOfSeasons() { return numberOfSeasons; }
    public int getNumberOfEpisodes() { return numberOfEpisodes; }
    public boolean isInProduction() { return inProduction; }
    public List<Integer> getEpisodeRunTime() { return episodeRunTime; }
    public List<Genre> getGenres() { return genres; }
    public List<Cast> getCreatedBy() { return createdBy; }
    public TMDBEpisode getNextEpisodeToAir() { return nextEpisodeToAir; }
    public TMDBDiscoverTvRecommendedResponse getRecommendations() { return recommendations; }
    public TMDBVideos getVideos() { return videos; }
}
