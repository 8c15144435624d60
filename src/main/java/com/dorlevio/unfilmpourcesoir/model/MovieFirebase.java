/*
 * Converts between the app's Movie and a flat form Firestore can store. The constructor turns a
 * TMDB movie response into a Movie and copies its card fields; getMovie rebuilds a Movie from
 * them. Firestore itself writes and reads the object through the empty constructor and the getter
 * and setter pairs.
 */
package com.dorlevio.unfilmpourcesoir.model;

import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBMovieResponse;
import com.google.firebase.firestore.Exclude;

/**
 * A theme item as cached in Firestore: what a rail card shows and the popularity it is sorted by.
 */
public class MovieFirebase {

    private int id;
    private String title;
    private String posterPath;
    private String backdropPath;
    private String releaseDate;
    private String overview;
    private double voteAverage;
    private int voteCount;
    private double popularity;
    private boolean series;

    /**
     * Firestore needs this no-argument constructor to deserialize documents.
     */
    public MovieFirebase() { }

    public MovieFirebase(TMDBMovieResponse response, boolean isSeries) {
        // The two rating lines below call getStats without a null check, so the converted Movie
        // must carry stats.
        Movie movie = response.toMovie();
        this.id = movie.getTmdbId();
        this.title = movie.getTitle();
        this.posterPath = movie.getPosterPath();
        this.backdropPath = movie.getBackdropPath();
        this.releaseDate = movie.getReleaseDate();
        this.overview = movie.getDescription();
        this.voteAverage = movie.getStats().getUserRating();
        this.voteCount = movie.getStats().getUserRatingCount();
        this.popularity = movie.getPopularity();
        // The series flag comes from the caller, not from the response, so one response type
        // serves movies and series.
        this.series = isSeries;
    }

    /**
     * Exclude keeps Firestore from treating getMovie as a property named movie and storing it.
     */
    @Exclude
    public Movie getMovie() {
        // Builds a new Movie on each call with only the card fields; credits, videos and the other
        // lists stay null, and provider stays TMDB.
        Movie movie = new Movie(series);
        movie.setTmdbId(id);
        movie.setTitle(title);
        movie.setPosterPath(posterPath);
        movie.setBackdropPath(backdropPath);
        movie.setReleaseDate(releaseDate);
        movie.setDescription(overview);
        // Reverses the constructor's copy: a rating of 7.8 with 1200 votes comes back as the same
        // Statistics values.
        movie.setStats(new Statistics(voteAverage, voteCount));
        movie.setPopularity(popularity);
        return movie;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getPosterPath() { return posterPath; }
    public void setPosterPath(String posterPath) { this.posterPath = posterPath; }

    public String getBackdropPath() { return backdropPath; }
    public void setBackdropPath(String backdropPath) { this.backdropPath = backdropPath; }

    public String getReleaseDate() { return releaseDate; }
    public void setReleaseDate(String releaseDate) { this.releaseDate = releaseDate; }

    public String getOverview() { return overview; }
    public void setOverview(String overview) { this.overview = overview; }

    public double getVoteAverage() { return voteAverage; }
    public void setVoteAverage(double voteAverage) { this.voteAverage = voteAverage; }

    public int getVoteCount() { return voteCount; }
    public void setVoteCount(int voteCount) { this.voteCount = voteCount; }

    public double getPopularity() { return popularity; }
    public void setPopularity(double popularity) { this.popularity = popularity; }

    public boolean isSeries() { return series; }
    public void setSeries(boolean series) { this.series = series; }
}
