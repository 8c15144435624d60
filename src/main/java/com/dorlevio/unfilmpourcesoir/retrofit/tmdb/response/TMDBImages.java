/*
 * Holds the backdrop and poster lists from movie details; TMDBMovieResponse.toMovie copies both
 * onto the Movie.
 */
package com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response;

import com.dorlevio.unfilmpourcesoir.model.Image;

import java.util.List;

public class TMDBImages {

    private List<Image> backdrops;
    private List<Image> posters;

    public List<Image> getBackdrops() { return backdrops; }
    public List<Image> getPosters() { return posters; }
}
