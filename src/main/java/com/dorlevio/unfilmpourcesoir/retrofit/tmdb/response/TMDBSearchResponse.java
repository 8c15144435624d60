/*
 * Gson maps one page of multi-search results. page and totalPages tell the caller whether another
 * page exists, and each result converts through TMDBSearchResponseItem.toSearchResponse.
 */
package com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of multi-search results.
 */
public class TMDBSearchResponse {

    private int page;
    @SerializedName("total_pages")
    private int totalPages;
    private List<TMDBSearchResponseItem> results;

    public int getPage() { return page; }
    public int getTotalPages() { return totalPages; }
    public List<TMDBSearchResponseItem> getResults() { return results; }
}
