package com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response;

import com.dorlevio.unfilmpourcesoir.model.Pagination;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of TMDB results. Subclasses say what the results are.
 */
public abstract class TMDBDIscoverResponse {

    protected int page;
    @SerializedName("total_pages")
    protected int totalPages;

    public abstract List getResponse();

    public Pagination toPagination() {
        return new Pagination(page, totalPages);
    }
}
