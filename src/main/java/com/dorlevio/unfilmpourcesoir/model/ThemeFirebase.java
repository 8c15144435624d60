package com.dorlevio.unfilmpourcesoir.model;

import com.google.firebase.firestore.Exclude;

import java.util.List;

/**
 * A theme document: a TMDB list (id) shown as a rail, with its cached items and the time in
 * seconds they were stored. realId is the document id, not stored in the document.
 */
public class ThemeFirebase {

    private int id;
    private String name;
    private String type;
    private int position;
    private long timeStamp;
    private List<MovieFirebase> movies;
    private String realId;

    public ThemeFirebase() { }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }

    public long getTimeStamp() { return timeStamp; }
    public void setTimeStamp(long timeStamp) { this.timeStamp = timeStamp; }

    public List<MovieFirebase> getMovies() { return movies; }
    public void setMovies(List<MovieFirebase> movies) { this.movies = movies; }

    @Exclude
    public String getRealId() { return realId; }
    @Exclude
    public void setRealId(String realId) { this.realId = realId; }
}
