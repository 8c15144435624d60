/*
 * Gson target for an Allocine movie list reply, whose payload sits under the feed key.
 */
package com.dorlevio.unfilmpourcesoir.retrofit.allocine.response;

public class AllocineFeedResponse {

    private AllocineMovieListResponse feed;

    public AllocineMovieListResponse getFeed() {
        return feed;
    }

    public void setFeed(AllocineMovieListResponse feed) {
        this.feed = feed;
    }
}
