/*
 * Declares the TMDB v3 calls the app makes: discovery of movies and series, details, seasons,
 * search, people, credits, lists and images. Each path is relative and resolves against the base
 * URL from RetrofitManager. That manager's interceptor appends api_key, so no method takes the
 * key. Retrofit leaves out any @Query whose value is null, while int and boolean parameters always
 * appear.
 */
package com.dorlevio.unfilmpourcesoir.retrofit;

import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBCreditsResponse;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBDiscoverMovieResponse;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBDiscoverSerieResponse;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBImages;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBList;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBMovieResponse;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBPersonResponse;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBSearchResponse;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBSeason;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBTvResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TMDBInterface {

    /**
     * Pass null for any unwanted filter, for example a null releaseYear with both date bounds set.
     * The voteCount, page and includeForAdult arguments are primitives, so they are always in the
     * query.
     */
    @GET("3/discover/movie")
    Call<TMDBDiscoverMovieResponse> discover(@Query("primary_release_date.gte") String releaseDateStart,
                                             @Query("primary_release_date.lte") String releaseDateEnd,
                                             @Query("primary_release_year") String releaseYear,
                                             @Query("vote_count.gte") int voteCount,
                                             @Query("sort_by") String sortBy,
                                             @Query("with_genres") String genres,
                                             @Query("page") int page,
                                             @Query("language") String language,
                                             @Query("include_adult") boolean includeForAdult,
                                             @Query("with_cast") String withCast);

    /**
     * Takes the same filters as discover but applies them to first-air dates and has no
     * include_adult parameter. Results are parsed as series.
     */
    @GET("3/discover/tv")
    Call<TMDBDiscoverSerieResponse> discoverTv (@Query("first_air_date.gte") String releaseDateStart,
                                                @Query("first_air_date.lte") String releaseDateEnd,
                                                @Query("first_air_date_year") String releaseYear,
                                                @Query("vote_count.gte") int voteCount,
                                                @Query("sort_by") String sortBy,
                                                @Query("with_genres") String genres,
                                                @Query("page") int page,
                                                @Query("language") String language,
                                                @Query("with_cast") String withCast);

    /**
     * Recommendations reuse the movie discovery reply type, so getResponse yields the same list
     * kind as discover.
     */
    @GET("3/movie/{id}/recommendations")
    Call<TMDBDiscoverMovieResponse> getRecommended(@Path("id") int id, @Query("language") String language, @Query("page") int page);

    /**
     * The appends string goes out untouched as append_to_response, and null omits it.
     * getMovieDetails and getTVSeason take it the same way.
     */
    @GET("3/tv/{id}")
    Call<TMDBTvResponse> getTVDetails(@Path("id") int id, @Query("append_to_response") String appends, @Query("language") String language);

    @GET("3/movie/{id}")
    Call<TMDBMovieResponse> getMovieDetails(@Path("id") int id, @Query("append_to_response") String appends, @Query("language") String language);

    /**
     * A season is addressed by the show id and season number together, both filled into the path
     * from ints.
     */
    @GET("3/tv/{tv_id}/season/{season_number}")
    Call<TMDBSeason> getTVSeason(@Path("tv_id") int id, @Path("season_number") int seasonNumber, @Query("language") String language, @Query("append_to_response") String appends);

    /**
     * Searches across result kinds in one call; the adult flag is always sent, as true or false.
     */
    @GET("3/search/multi")
    Call<TMDBSearchResponse> search(@Query("query") String query, @Query("language") String language, @Query("page") int page, @Query("include_adult") boolean includeForAdult);

    @GET("3/person/{id}")
    Call<TMDBPersonResponse> getPerson(@Path("id") int id, @Query("language") String language);

    /**
     * Person movie credits, person TV credits and movie credits all parse into
     * TMDBCreditsResponse.
     */
    @GET("3/person/{id}/movie_credits")
    Call<TMDBCreditsResponse> getPersonCredits(@Path("id") int id, @Query("language") String language);

    @GET("3/person/{id}/tv_credits")
    Call<TMDBCreditsResponse> getPersonTvCredits(@Path("id") int id, @Query("language") String language);

    @GET("3/movie/{id}/credits")
    Call<TMDBCreditsResponse> getCredits(@Path("id") int id, @Query("language") String language);

    /**
     * The list id is an int path segment, and TMDBList reads the reply's items as movie entries.
     */
    @GET("3/list/{list_id}")
    Call<TMDBList> getList(@Path("list_id") int listId, @Query("language") String language);

    /**
     * Images are fetched per show, and language is the only query besides the appended key.
     */
    @GET("3/tv/{tv_id}/images")
    Call<TMDBImages> getTVImages(@Path("tv_id") int tvShowId, @Query("language") String language);
}
