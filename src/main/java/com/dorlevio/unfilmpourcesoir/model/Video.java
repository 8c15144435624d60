package com.dorlevio.unfilmpourcesoir.model;

import java.io.Serializable;

/**
 * A trailer: key is the YouTube video id.
 */
public class Video implements Serializable {

    private String key;
    private String name;

    public String getKey() { return key; }
    public String getName() { return name; }
}
