/*
 * Gson target for a TMDB list reply; the items array is read as movie entries and returned as is.
 */
package com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response;

import java.util.List;

public class TMDBList {

    private List<TMDBMovieResponse> items;

    public List<TMDBMovieResponse> getItems() {
        return this.items;
    }

    public void setItems(List<TMDBMovieResponse> items) {
        this.items = items;
    }
}
