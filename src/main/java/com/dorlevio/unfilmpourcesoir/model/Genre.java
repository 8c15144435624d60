package com.dorlevio.unfilmpourcesoir.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A TMDB genre. The filter lists also give it an icon and a badge colour resource (0 for none);
 * id -1 stands for all genres. Gson reads id and name from TMDB's genres.
 */
public class Genre implements Serializable {

    private int id;
    @SerializedName("name")
    private String genre;
    private int drawableId;
    private int color;

    public Genre(int id, String genre, int drawableId) {
        this.id = id;
        this.genre = genre;
        this.drawableId = drawableId;
    }

    public Genre(int id, String genre, int drawableId, int color) {
        this(id, genre, drawableId);
        this.color = color;
    }

    public int getId() { return id; }
    public String getGenre() { return genre; }
    public int getDrawableId() { return drawableId; }
    public int getColor() { return color; }
}
