/*
 * Gson maps the reply's results array to movie entries. The getResponse override hands that same
 * list back as a raw List for code that works through TMDBDIscoverResponse.
 */
package com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TMDBDiscoverMovieResponse extends TMDBDIscoverResponse{

    @SerializedName("results")
    private List<TMDBMovieResponse> movies;

    public List<TMDBMovieResponse> getMovies() {
        return this.movies;
    }

    public void setMovies(List<TMDBMovieResponse> movies) {
        this.movies = movies;
    }

    @Override
    public List getResponse() {
        return this.movies;
    }
}
