/*
 * Holds a list of TMDBSeason together with a timestamp. It has a public no-arg constructor and
 * setters, so a bean-style mapper can fill it.
 */
package com.dorlevio.unfilmpourcesoir.model;

import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBSeason;

import java.util.List;

public class SeasonsFirebase {
    private List<TMDBSeason> seasons;
    private long timeStamp;

    public SeasonsFirebase() { }

    public SeasonsFirebase(List<TMDBSeason> seasons, Long timeStamp) {
        this.seasons = seasons;
        // The Long argument is unboxed, so a null timeStamp throws a NullPointerException.
        this.timeStamp = timeStamp;
    }

    public List<TMDBSeason> getSeasons() { return seasons; }
    public void setSeasons(List<TMDBSeason> seasons) { this.seasons = seasons; }

    public long getTimeStamp() { return timeStamp; }
    public void setTimeStamp(long timeStamp) { this.timeStamp = timeStamp; }
}
