package com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response;

import com.dorlevio.unfilmpourcesoir.model.Video;

import java.util.List;

/**
 * The videos appended to a movie or series details response.
 */
public class TMDBVideos {

    private List<Video> results;

    public List<Video> getResults() { return results; }
}
