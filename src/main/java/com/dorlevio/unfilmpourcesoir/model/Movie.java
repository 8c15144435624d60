package com.dorlevio.unfilmpourcesoir.model;

import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBEpisode;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBSeason;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A movie or a series as the screens show it. Serializable, so it travels in intents and every
 * field type must stay serializable. Scores use 0 for "not loaded yet" and -1 for "none".
 */
public class Movie implements Serializable {

    public enum MOVIE_PROVIDER {TMDB, ALLOCINE}

    private MOVIE_PROVIDER provider = MOVIE_PROVIDER.TMDB;
    private int tmdbId;
    private String allocineId;
    private boolean isSeries;
    private String title;
    private String description;
    private String posterPath;
    private String backdropPath;
    private String releaseDate;
    private Statistics stats;
    private double popularity;
    private int runtime;
    private String productionCountry;
    private long budget;
    private long revenue;
    private List<Genre> genres;
    private List<Cast> casts;
    private List<Crew> crews;
    private List<Movie> recommendations;
    private List<Video> videos;
    private List<Image> backdrops;
    private List<Image> posters;
    private List<TMDBSeason> seasons;
    private int numberOfSeasons;
    private int numberOfEpisodes;
    private int averageDuration;
    private int season;
    private int episode;
    private boolean inProduction;
    private Cast createdBy;
    private TMDBEpisode nextEpisodeToAir;
    private double imdbRating;
    private int imdbRatingCount;
    private double allocineRating;
    private int allocineRatingCount;

    public Movie(boolean isSeries) {
        this.isSeries = isSeries;
    }

    /**
     * Parses the "yyyy-MM-dd" release date. A missing or unreadable date gives the epoch, never
     * null, so lists can always be sorted by date.
     */
    public Calendar getReleaseCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(0);
        if (releaseDate != null) {
            try {
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(releaseDate));
            } catch (ParseException e) {
                // keeps the epoch
            }
        }
        return calendar;
    }

    public MOVIE_PROVIDER getProvider() { return provider; }
    public void setProvider(MOVIE_PROVIDER provider) { this.provider = provider; }

    public int getTmdbId() { return tmdbId; }
    public void setTmdbId(int tmdbId) { this.tmdbId = tmdbId; }

    public String getAllocineId() { return allocineId; }

    public boolean isSeries() { return isSeries; }
    public void setSeries(boolean series) { isSeries = series; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getPosterPath() { return posterPath; }
    public void setPosterPath(String posterPath) { this.posterPath = posterPath; }

    public String getBackdropPath() { return backdropPath; }
    public void setBackdropPath(String backdropPath) { this.backdropPath = backdropPath; }

    public String getReleaseDate() { return releaseDate; }
    public void setReleaseDate(String releaseDate) { this.releaseDate = releaseDate; }

    public Statistics getStats() { return stats; }
    public void setStats(Statistics stats) { this.stats = stats; }

    public double getPopularity() { return popularity; }
    public void setPopularity(double popularity) { this.popularity = popularity; }

    public int getRuntime() { return runtime; }
    public void setRuntime(int runtime) { this.runtime = runtime; }

    public String getProductionCountry() { return productionCountry; }
    public void setProductionCountry(String productionCountry) { this.productionCountry = productionCountry; }

    public long getBudget() { return budget; }
    public void setBudget(long budget) { this.budget = budget; }

    public long getRevenue() { return revenue; }
    public void setRevenue(long revenue) { this.revenue = revenue; }

    public List<Genre> getGenres() { return genres; }
    public void setGenres(List<Genre> genres) { this.genres = genres; }

    public List<Cast> getCasts() { return casts; }
    public void setCasts(List<Cast> casts) { this.casts = casts; }

    public List<Crew> getCrews() { return crews; }
    public void setCrews(List<Crew> crews) { this.crews = crews; }

    public List<Movie> getRecommendations() { return recommendations; }
    public void setRecommendations(List<Movie> recommendations) { this.recommendations = recommendations; }

    public List<Video> getVideos() { return videos; }
    public void setVideos(List<Video> videos) { this.videos = videos; }

    public List<Image> getBackdrops() { return backdrops; }
    public void setBackdrops(List<Image> backdrops) { this.backdrops = backdrops; }

    public List<Image> getPosters() { return posters; }
    public void setPosters(List<Image> posters) { this.posters = posters; }

    public List<TMDBSeason> getSeasons() { return seasons; }
    public void setSeasons(List<TMDBSeason> seasons) { this.seasons = seasons; }

    public int getNumberOfSeasons() { return numberOfSeasons; }
    public void setNumberOfSeasons(int numberOfSeasons) { this.numberOfSeasons = numberOfSeasons; }

    public int getNumberOfEpisodes() { return numberOfEpisodes; }
    public void setNumberOfEpisodes(int numberOfEpisodes) { this.numberOfEpisodes = numberOfEpisodes; }

    public int getAverageDuration() { return averageDuration; }
    public void setAverageDuration(int averageDuration) { this.averageDuration = averageDuration; }

    public int getSeason() { return season; }
    public void setSeason(int season) { this.season = season; }

    public int getEpisode() { return episode; }
    public void setEpisode(int episode) { this.episode = episode; }

    public boolean isInProduction() { return inProduction; }
    public void setInProduction(boolean inProduction) { this.inProduction = inProduction; }

    public Cast getCreatedBy() { return createdBy; }
    public void setCreatedBy(Cast createdBy) { this.createdBy = createdBy; }

    public TMDBEpisode getNextEpisodeToAir() { return nextEpisodeToAir; }
    public void setNextEpisodeToAir(TMDBEpisode nextEpisodeToAir) { this.nextEpisodeToAir = nextEpisodeToAir; }

    public double getImdbRating() { return imdbRating; }
    public void setImdbRating(double imdbRating) { this.imdbRating = imdbRating; }

    public int getImdbRatingCount() { return imdbRatingCount; }
    public void setImdbRatingCount(int imdbRatingCount) { this.imdbRatingCount = imdbRatingCount; }

    public double getAllocineRating() { return allocineRating; }
    public void setAllocineRating(double allocineRating) { this.allocineRating = allocineRating; }

    public int getAllocineRatingCount() { return allocineRatingCount; }
    public void setAllocineRatingCount(int allocineRatingCount) { this.allocineRatingCount = allocineRatingCount; }
}
