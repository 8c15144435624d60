/*
 * Gson maps the reply's results array to series entries, which getMovies and setMovies read and
 * write. The getResponse override returns that same list raw for code using TMDBDIscoverResponse.
 */
package com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TMDBDiscoverSerieResponse extends TMDBDIscoverResponse{

    @SerializedName("results")
    private List<TMDBSerieResponse> series;

    public List<TMDBSerieResponse> getMovies() {
        return this.series;
    }

    public void setMovies(List<TMDBSerieResponse> movies) {
        this.series = movies;
    }

    @Override
    public List getResponse() {
        return this.series;
    }
}
