/*
 * Holds one credit in either direction, with every field read and written through getter and
 * setter pairs. Gson fills instances from JSON using the SerializedName keys, Firestore uses the
 * empty constructor and the setters, and SearchResponse.toCast uses the three-argument constructor
 * with only id, name and profile path. Crew extends it with a job field.
 */
package com.dorlevio.unfilmpourcesoir.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A person credited on a title, or a title credited to a person (then title or name, paths, date
 * and votes describe that title). Read by Gson from TMDB credits, stored by Firestore inside
 * cached seasons (hence the empty constructor and setters) and passed in intents.
 */
public class Cast implements Serializable {

    private int id;
    private String name;
    private String character;
    /**
     * SerializedName maps snake_case JSON keys such as credit_id onto camelCase fields;
     * unannotated fields like name and character match keys of the same name.
     */
    @SerializedName("credit_id")
    private String creditId;
    @SerializedName("profile_path")
    private String profilePath;
    private String title;
    @SerializedName("poster_path")
    private String posterPath;
    @SerializedName("backdrop_path")
    private String backdropPath;
    @SerializedName("release_date")
    private String releaseDate;
    /**
     * release_date and first_air_date are separate keys; Gson leaves a field null when its key is
     * absent.
     */
    @SerializedName("first_air_date")
    private String firstAirDate;
    /**
     * Absent vote keys leave the Java defaults, 0.0 and 0.
     */
    @SerializedName("vote_average")
    private double voteAverage;
    @SerializedName("vote_count")
    private int voteCount;

    /**
     * Firestore needs this no-argument constructor to create instances before calling the setters.
     */
    public Cast() { }

    /**
     * Everything else stays at its default: null strings and zero votes.
     */
    public Cast(int id, String name, String profilePath) {
        this.id = id;
        this.name = name;
        this.profilePath = profilePath;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getCharacter() { return character; }
    public void setCharacter(String character) { this.character = character; }

    public String getCreditId() { return creditId; }
    public void setCreditId(String creditId) { this.creditId = creditId; }

    public String getProfilePath() { return profilePath; }
    public void setProfilePath(String profilePath) { this.profilePath = profilePath; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getPosterPath() { return posterPath; }
    public void setPosterPath(String posterPath) { this.posterPath = posterPath; }

    public String getBackdropPath() { return backdropPath; }
    public void setBackdropPath(String backdropPath) { this.backdropPath = backdropPath; }

    public String getReleaseDate() { return releaseDate; }
    public void setReleaseDate(String releaseDate) { this.releaseDate = releaseDate; }

    public String getFirstAirDate() { return firstAirDate; }
    public void setFirstAirDate(String firstAirDate) { this.firstAirDate = firstAirDate; }

    public double getVoteAverage() { return voteAverage; }
    public void setVoteAverage(double voteAverage) { this.voteAverage = voteAverage; }

    public int getVoteCount() { return voteCount; }
    public void setVoteCount(int voteCount) { this.voteCount = voteCount; }
}
