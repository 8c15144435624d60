package com.dorlevio.unfilmpourcesoir.model;

import java.io.Serializable;

/**
 * One tutorial page: its text and its image resource.
 */
public class TutoPage implements Serializable {

    private String text;
    private int image;

    public TutoPage(String text, int image) {
        this.text = text;
        this.image = image;
    }

    public String getText() { return text; }
    public int getImage() { return image; }
}
