/*
 * Gson reads the results array as series entries, exposed through getMovies and setMovies. The
 * getResponse override returns the same list raw for callers holding TMDBDIscoverResponse.
 */
package com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TMDBDiscoverTvRecommendedResponse extends TMDBDIscoverResponse {

    @SerializedName("results")
    private List<TMDBSerieResponse> movies;

    public List<TMDBSerieResponse> getMovies() {
        return this.movies;
    }

    public void setMovies(List<TMDBSerieResponse> movies) {
        this.movies = movies;
    }

    @Override
    public List getResponse() {
        return this.movies;
    }
}
