/*
 * Gson fills the fields from a TMDB movie JSON, and toMovie turns them into the app's Movie.
 * isSeries picks between the movie fields (title, release_date) and the series fields (name,
 * first_air_date), and subclasses can override it. The parts a details request appends may be null
 * on list items, so each is checked before it is copied. Recommendations are converted one by one
 * through their own toMovie.
 */
package com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response;

import com.dorlevio.unfilmpourcesoir.model.Genre;
import com.dorlevio.unfilmpourcesoir.model.Movie;
import com.dorlevio.unfilmpourcesoir.model.Statistics;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A TMDB movie, as a list item or as details with the appended videos, credits, recommendations
 * and images. List items (TMDB lists) may be series: media_type "tv" with name and first_air_date.
 */
public class TMDBMovieResponse {

    protected int id;
    protected String title;
    protected String name;
    protected String overview;
    @SerializedName("media_type")
    protected String mediaType;
    @SerializedName("poster_path")
    protected String posterPath;
    @SerializedName("backdrop_path")
    protected String backdropPath;
    @SerializedName("release_date")
    protected String releaseDate;
    @SerializedName("first_air_date")
    protected String firstAirDate;
    @SerializedName("vote_average")
    protected double voteAverage;
    @SerializedName("vote_count")
    protected int voteCount;
    protected double popularity;
    protected int runtime;
    protected long budget;
    protected long revenue;
    @SerializedName("production_countries")
    protected List<Map<String, String>> productionCountries;
    protected List<Genre> genres;
    protected TMDBVideos videos;
    protected TMDBCreditsResponse credits;
    protected TMDBDiscoverMovieResponse recommendations;
    protected TMDBImages images;

    /**
     * TMDBSerieResponse overrides this to return true whatever media_type holds.
     */
    protected boolean isSeries() {
        return "tv".equals(mediaType);
    }

    public Movie toMovie() {
        // The same flag sets the title and date: with media_type "tv", name "X" and title null,
        // the Movie gets title "X" and the first_air_date.
        Movie movie = new Movie(isSeries());
        movie.setTmdbId(id);
        movie.setTitle(isSeries() ? name : title);
        movie.setReleaseDate(isSeries() ? firstAirDate : releaseDate);
        movie.setDescription(overview);
        movie.setPosterPath(posterPath);
        movie.setBackdropPath(backdropPath);
        movie.setStats(new Statistics(voteAverage, voteCount));
        movie.setPopularity(popularity);
        movie.setRuntime(runtime);
        movie.setBudget(budget);
        movie.setRevenue(revenue);
        movie.setGenres(genres);
        // Only the "name" of the first production country is kept; a null or empty list leaves the
        // country unset.
        if (productionCountries != null && productionCountries.size() > 0) {
            movie.setProductionCountry(productionCountries.get(0).get("name"));
        }
        // Videos, credits and images are each left unset on the Movie when that part is absent
        // from the JSON.
        if (videos != null) {
            movie.setVideos(videos.getResults());
        }
        if (credits != null) {
            movie.setCasts(credits.getCast());
            movie.setCrews(credits.getCrew());
        }
        // Each recommendation converts through its own toMovie, so a recommendation with
        // media_type "tv" becomes a series Movie while the others stay movies.
        if (recommendations != null && recommendations.getMovies() != null) {
            List<Movie> movies = new ArrayList<>();
            for (TMDBMovieResponse recommendation : recommendations.getMovies()) {
                movies.add(recommendation.toMovie());
            }
            movie.setRecommendations(movies);
        }
        if (images != null) {
            movie.setBackdrops(images.getBackdrops());
            movie.setPosters(images.getPosters());
        }
        return movie;
    }
}
