/*
 * Calls each remote data endpoint the app uses, against a local server started before every test.
 * The calls go through the same Retrofit clients and response models the screens use. Raw bodies
 * are converted with the models' own mappers, such as toMovie, toPagination and toSearchResponse,
 * so each test covers both the parameters the server honours and the conversion into app models.
 * TMDB is used for discover, details, seasons, search, people and lists; WikiData supplies IMDb
 * and AlloCiné ids; the AlloCiné client supplies ratings.
 */
package com.dorlevio.unfilmpourcesoir.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorlevio.unfilmpourcesoir.AppTestRunner;
import com.dorlevio.unfilmpourcesoir.helper.LanguageHelper;
import com.dorlevio.unfilmpourcesoir.helper.WikiDataHelper;
import com.dorlevio.unfilmpourcesoir.manager.AllocineManager;
import com.dorlevio.unfilmpourcesoir.model.Movie;
import com.dorlevio.unfilmpourcesoir.model.Pagination;
import com.dorlevio.unfilmpourcesoir.model.SearchResponse;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBCreditsResponse;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBDiscoverMovieResponse;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBDiscoverSerieResponse;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBMovieResponse;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBSearchResponse;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBSearchResponseItem;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBSeason;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBTvResponse;
import com.dorlevio.unfilmpourcesoir.retrofit.wikidata.response.GetIdsResponse;
import com.github.florent37.allocineapi.service.AllocineApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import retrofit2.Response;
import stubserver.StubServer;

/**
 * One test per data job, through the app's clients as the screens call them, against the local
 * stand-in of TMDB, WikiData and AlloCiné.
 */
@RunWith(AppTestRunner.class)
public class DataJobsTest {

    /**
     * Every TMDB call passes the language chosen by LanguageHelper.
     */
    private final String language = LanguageHelper.getTmdbLanguage();
    private TMDBInterface tmdb;

    @Before
    public void startServer() throws Exception {
        // The server is started before every test, and only then is the client obtained.
        StubServer.start();
        tmdb = RetrofitManager.getClient(TMDBInterface.class);
    }

    /**
     * Maps each item through toMovie, so the titles compared are the ones the app would show, in
     * response order.
     */
    private static List<String> titles(List<TMDBMovieResponse> items) {
        List<String> titles = new ArrayList<>();
        for (TMDBMovieResponse item : items) {
            titles.add(item.toMovie().getTitle());
        }
        return titles;
    }

    @Test
    public void discoverMoviesFiltersByDatesAndGenreSortsAndPages() throws Exception {
        // The asserts fix the meaning of these arguments: years 1990 to 2010, popularity
        // descending, page 2.
        Response<TMDBDiscoverMovieResponse> page2 = tmdb.discover("1990", "2010", "", 50, "popularity.desc", "", 2, language, false, "").execute();
        Pagination pagination = page2.body().toPagination();
        assertEquals(2, pagination.getCurrentPage());
        // Page 2 is also the last page, and these three titles are its contents in popularity
        // order.
        assertEquals(2, pagination.getTotalPages());
        assertEquals(Arrays.asList("Pulp Fiction", "Fight Club", "Forrest Gump"), titles(page2.body().getResponse()));

        // Here the year range is empty and 1994 goes in the single-year slot, with genre "18" and
        // sorting by rating; only one title matches.
        TMDBDiscoverMovieResponse drama = tmdb.discover("", "", "1994", 50, "vote_average.desc", "18", 1, language, false, "").execute().body();
        assertEquals(Collections.singletonList("Forrest Gump"), titles(drama.getResponse()));
    }

    @Test
    public void discoverSeriesOpenAsSeries() throws Exception {
        // The series call takes one argument fewer than discover, with no boolean, and its items
        // use the same TMDBMovieResponse type as movie results.
        TMDBDiscoverSerieResponse response = tmdb.discoverTv("2008", "2016", "", 20, "vote_average.desc", "18", 1, language, "").execute().body();
        List<TMDBMovieResponse> items = response.getResponse();
        assertEquals(Arrays.asList("Breaking Bad", "Stranger Things", "Game of Thrones"), titles(items));
        // toMovie marks a series item as a series, keeps its TMDB id and provider, and gives
        // 2008-01-20 as its release date.
        Movie first = items.get(0).toMovie();
        assertTrue(first.isSeries());
        assertEquals(1396, first.getTmdbId());
        assertEquals("2008-01-20", first.getReleaseDate());
        assertEquals(Movie.MOVIE_PROVIDER.TMDB, first.getProvider());
        assertEquals(1, response.toPagination().getTotalPages());
    }

    @Test
    public void movieDetailsHonourAppendToResponse() throws Exception {
        // append_to_response asks for four extra blocks in one call, and each block fills a list
        // on the Movie: videos, cast and crew, recommendations and backdrops.
        Movie movie = tmdb.getMovieDetails(27205, "videos,credits,recommendations,images", language).execute().body().toMovie();
        assertEquals("Inception", movie.getTitle());
        assertEquals(148, movie.getRuntime());
        assertEquals(160000000L, movie.getBudget());
        assertEquals("United Kingdom", movie.getProductionCountry());
        assertEquals(3, movie.getGenres().size());
        assertEquals(2, movie.getVideos().size());
        assertEquals("Leonardo DiCaprio", movie.getCasts().get(0).getName());
        assertEquals("Director", movie.getCrews().get(0).getJob());
        assertEquals("The Dark Knight", movie.getRecommendations().get(0).getTitle());
        assertEquals(2, movie.getBackdrops().size());
        // getReleaseCalendar parses the release date, so its YEAR field is 2010.
        assertEquals(2010, movie.getReleaseCalendar().get(java.util.Calendar.YEAR));

        // Without appended blocks these lists stay null rather than empty, so code that reads them
        // must allow for null.
        Movie bare = tmdb.getMovieDetails(27205, "", language).execute().body().toMovie();
        assertNull(bare.getVideos());
        assertNull(bare.getCasts());

        // An unknown id gives a response that is not successful; execute does not throw.
        assertFalse(tmdb.getMovieDetails(999999, "", language).execute().isSuccessful());
    }

    @Test
    public void seriesDetailsImagesAndOneSeason() throws Exception {
        TMDBTvResponse tv = tmdb.getTVDetails(1396, "videos,credits,recommendations,images", language).execute().body();
        assertEquals("Breaking Bad", tv.getName());
        assertEquals(2, tv.getNumberOfSeasons());
        assertEquals(4, tv.getNumberOfEpisodes());
        assertEquals("Vince Gilligan", tv.getCreatedBy().get(0).getName());
        // The rating is read through getStatistics, the same accessor chain the AlloCiné models
        // use below.
        assertEquals(8.9, tv.getStatistics().getUserRating(), 0.001);
        assertEquals(1, tv.getVideos().getResults().size());
        TMDBMovieResponse recommendation = tv.getRecommendations().getMovies().get(0);
        // Recommendations made for a series also convert to series.
        assertTrue(recommendation.toMovie().isSeries());
        assertEquals("Game of Thrones", recommendation.toMovie().getTitle());

        // The second argument is left empty, and both posters still come back.
        assertEquals(2, tmdb.getTVImages(1396, "").execute().body().getPosters().size());

        TMDBSeason season = tmdb.getTVSeason(1396, 2, language, "credits").execute().body();
        // Title and id are set on the season, and the asserts below show that its episodes then
        // report them.
        season.setSerieTitle("Breaking Bad");
        season.setSerieId(1396);
        assertEquals(2, season.getSeasonNumber());
        assertEquals("Grilled", season.getEpisodes().get(1).getName());
        assertEquals(1396, season.getEpisodes().get(1).getSerieId());
        assertEquals("Breaking Bad", season.getEpisodes().get(1).getSerieTitle());
        // Episode ids have the form season_episode, here 2_1 and 2_2, the same form
        // FavorisWatchLater stores for seen episodes.
        assertEquals(Arrays.asList("2_1", "2_2"), season.getEpisodesIds());
        assertEquals("Walter White", season.getCredits().getCast().get(0).getCharacter());

        // The show has two seasons, so asking for season 9 gives a response that is not
        // successful.
        assertFalse(tmdb.getTVSeason(1396, 9, language, "credits").execute().isSuccessful());
    }

    @Test
    public void searchMatchesTitlesAndNamesIgnoringCase() throws Exception {
        // "BR" matches titles and names regardless of case, and all three results fit on one page.
        TMDBSearchResponse response = tmdb.search("BR", language, 1, false).execute().body();
        List<SearchResponse> results = new ArrayList<>();
        for (TMDBSearchResponseItem item : response.getResults()) {
            results.add(item.toSearchResponse());
        }
        assertEquals(1, response.getTotalPages());
        assertEquals(3, results.size());
        assertEquals("Breaking Bad", results.get(0).getTitle());
        // Each result keeps its media type: a series result converts to a series through toMovie,
        // and a person result converts through toCast to an entry with the same id.
        assertTrue(results.get(0).toMovie().isSeries());
        assertEquals("person", results.get(1).getMediaType());
        assertEquals("Brad Pitt", results.get(1).getName());
        assertEquals("/person_287.jpg", results.get(1).getProfilePath());
        assertEquals(287, results.get(1).toCast().getId());
    }

    @Test
    public void personWithMovieAndTvCredits() throws Exception {
        // The person and each of the two credit lists are fetched with separate calls; toPerson
        // maps only the first.
        assertEquals("1970-07-30", tmdb.getPerson(525, language).execute().body().toPerson().getBirthday());

        TMDBCreditsResponse movies = tmdb.getPersonCredits(525, language).execute().body();
        // This person has only movie crew credits, so the cast list is empty rather than null.
        assertTrue(movies.getCast().isEmpty());
        assertEquals(4, movies.getCrew().size());
        assertEquals("Inception", movies.getCrew().get(0).getTitle());
        assertEquals("Director", movies.getCrew().get(0).getJob());

        // TV credits use name and first-air-date fields where movie credits use title.
        TMDBCreditsResponse series = tmdb.getPersonTvCredits(17419, language).execute().body();
        assertEquals("Breaking Bad", series.getCast().get(0).getName());
        assertEquals("2008-01-20", series.getCast().get(0).getFirstAirDate());
        assertEquals("Producer", series.getCrew().get(0).getJob());
    }

    @Test
    public void tmdbListItemsOpenAsMoviesOrSeries() throws Exception {
        // A list can hold both movies and series, and toMovie tells them apart: the first item is
        // a movie, the third a series.
        List<TMDBMovieResponse> items = tmdb.getList(1001, language).execute().body().getItems();
        assertEquals(3, items.size());
        assertFalse(items.get(0).toMovie().isSeries());
        Movie series = items.get(2).toMovie();
        assertTrue(series.isSeries());
        assertEquals("Stranger Things", series.getTitle());
        // Popularity comes through as a double, here 280.7.
        assertEquals(280.7, series.getPopularity(), 0.001);
    }

    @Test
    public void wikiDataGivesImdbAndAllocineIdsOfTheQueriedTitle() throws Exception {
        // WikiData gets a query that WikiDataHelper builds from TMDB ids, with "json" passed as
        // the first argument.
        WikiDataInterface wikiData = RetrofitManager.getClient(WikiDataInterface.class);
        GetIdsResponse.Binding movie = wikiData.request("json", WikiDataHelper.getTMDBRequest(Collections.singletonList("550")))
                .execute().body().getResults().getBindings().get(0);
        assertEquals("tt0137523", movie.getImdbId().getValue());
        // The AlloCiné id comes back as the string "19776", the same id the AlloCiné test below
        // asks for.
        assertEquals("19776", movie.getAllocineId().getValue());

        // Series ids go through a separate builder, and its binding carries the IMDb id.
        GetIdsResponse.Binding series = wikiData.request("json", WikiDataHelper.getTMDBSerieRequest(Collections.singletonList("1399")))
                .execute().body().getResults().getBindings().get(0);
        assertEquals("tt0944947", series.getImdbId().getValue());

        // The movie builder finds nothing for a series id, so the two builders cannot be swapped.
        assertTrue(wikiData.request("json", WikiDataHelper.getTMDBRequest(Collections.singletonList("1399")))
                .execute().body().getResults().getBindings().isEmpty());
    }

    @Test
    public void allocineStatisticsOfAMovieAndASeries() {
        // The AlloCiné client comes from AllocineManager and returns RxJava streams, so it is read
        // with blockingFirst.
        AllocineApi allocine = AllocineManager.getInstance().getAllocineApi();
        assertEquals(4.3, allocine.movie("19776", AllocineApi.Profile.MEDIUM).blockingFirst().getStatistics().getUserRating(), 0.001);
        // The rating count is boxed, so it is compared as an Integer.
        assertEquals(Integer.valueOf(90000), allocine.tvserie("7157", AllocineApi.Profile.MEDIUM).blockingFirst().getStatistics().getUserRatingCount());
    }
}
