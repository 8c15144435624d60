/*
 * Holds one image path, read by Gson from the file_path key through SerializedName; there is no
 * setter, so only deserialization or Java serialization fills it.
 */
package com.dorlevio.unfilmpourcesoir.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Image implements Serializable {

    @SerializedName("file_path")
    private String filePath;

    public String getFilePath() { return filePath; }
}
