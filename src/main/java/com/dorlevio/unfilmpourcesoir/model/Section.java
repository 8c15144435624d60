package com.dorlevio.unfilmpourcesoir.model;

import java.util.List;

/**
 * A home or theme rail: type is "MOVIES" or "SERIES", railType tells how items are shown. id is
 * the TMDB list id of a theme.
 */
public class Section {

    private int id;
    private String name;
    private String type;
    private int position;
    private List<Movie> items;
    private String railType;

    public Section(String name, String type, int position, List<Movie> items, String railType) {
        this.name = name;
        this.type = type;
        this.position = position;
        this.items = items;
        this.railType = railType;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public List<Movie> getItems() { return items; }
    public void setItems(List<Movie> items) { this.items = items; }

    public String getName() { return name; }
    public String getType() { return type; }
    public int getPosition() { return position; }
    public String getRailType() { return railType; }
}
