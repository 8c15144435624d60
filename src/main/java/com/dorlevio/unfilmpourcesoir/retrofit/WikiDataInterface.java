/*
 * Sends a query to the sparql endpoint in a chosen format. RetrofitManager URL-decodes this
 * service's requests.
 */
package com.dorlevio.unfilmpourcesoir.retrofit;

import com.dorlevio.unfilmpourcesoir.retrofit.wikidata.response.GetIdsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface WikiDataInterface {
    @GET("sparql")
    Call<GetIdsResponse> request(@Query("format") String format, @Query("query") String request);
}
