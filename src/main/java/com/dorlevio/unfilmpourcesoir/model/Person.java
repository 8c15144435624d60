package com.dorlevio.unfilmpourcesoir.model;

import com.google.gson.annotations.SerializedName;

/**
 * A person's details. The birthday is "YYYY-MM-DD" or null.
 */
public class Person {

    private String birthday;
    @SerializedName("place_of_birth")
    private String placeOfBirth;
    private String biography;

    public String getBirthday() { return birthday; }
    public String getPlaceOfBirth() { return placeOfBirth; }
    public String getBiography() { return biography; }
}
