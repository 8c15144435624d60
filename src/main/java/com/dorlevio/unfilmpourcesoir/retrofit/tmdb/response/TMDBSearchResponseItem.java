/*
 * Gson fills one multi-search item, and toSearchResponse flattens whichever movie, series or
 * person fields are present into a single SearchResponse.
 */
package com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response;

import com.dorlevio.unfilmpourcesoir.model.SearchResponse;
import com.google.gson.annotations.SerializedName;

/**
 * One multi-search result: a movie (title, release_date), a series (name, first_air_date) or a
 * person (name, profile_path), told apart by media_type.
 */
public class TMDBSearchResponseItem {

    private int id;
    @SerializedName("media_type")
    private String mediaType;
    private String title;
    private String name;
    @SerializedName("poster_path")
    private String posterPath;
    @SerializedName("profile_path")
    private String profilePath;
    @SerializedName("backdrop_path")
    private String backdropPath;
    @SerializedName("release_date")
    private String releaseDate;
    @SerializedName("first_air_date")
    private String firstAirDate;
    @SerializedName("vote_average")
    private double voteAverage;

    /**
     * The title falls back to name when title is null, and the date falls back to first_air_date.
     * The image is profile_path only for media_type "person", so a person with id 42 gives id "42"
     * and its profile image.
     */
    public SearchResponse toSearchResponse() {
        return new SearchResponse(String.valueOf(id),
                title != null ? title : name,
                "person".equals(mediaType) ? profilePath : posterPath,
                backdropPath,
                mediaType,
                voteAverage,
                releaseDate != null ? releaseDate : firstAirDate);
    }
}
