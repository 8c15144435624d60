package com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response;

/**
 * A TMDB series list item (discover, recommendations). Handled as a movie item, it still opens as
 * a series, with its name and first air date.
 */
public class TMDBSerieResponse extends TMDBMovieResponse {

    @Override
    protected boolean isSeries() {
        return true;
    }
}
