/*
 * Declares the single Allocine call, a paged movie list. RetrofitManager appends the partner key,
 * so callers never pass it.
 */
package com.dorlevio.unfilmpourcesoir.retrofit;

import com.dorlevio.unfilmpourcesoir.retrofit.allocine.response.AllocineFeedResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AllocineInterface {

    /**
     * The count and page ints are always sent; Retrofit leaves out null string filters.
     */
    @GET("rest/v3/movielist")
    Call<AllocineFeedResponse> discover(@Query("filter") String name,
                                        @Query("count") int count,
                                        @Query("profile") String profile,
                                        @Query("order") String order,
                                        @Query("page") int page,
                                        @Query("format") String format);
}
