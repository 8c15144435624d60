/*
 * Checks FiltersManager's starting values and that movie and series filters are kept apart. Before
 * each test the private static sInstance field is cleared by reflection, so the next getInstance
 * builds fresh filters. The last test uses the same reset to make the manager read the saved
 * profile again.
 */
package com.dorlevio.unfilmpourcesoir.manager;

import static org.junit.Assert.assertEquals;

import com.dorlevio.unfilmpourcesoir.AppTestRunner;
import com.dorlevio.unfilmpourcesoir.manager.FiltersManager.SORTED_BY;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;
import java.util.Calendar;

@RunWith(AppTestRunner.class)
public class FiltersManagerTest extends FirebaseTestSupport {

    /** The filters are made on first use; each test starts from a fresh process's state. */
    @Before
    public void forgetFilters() throws Exception {
        Field instance = FiltersManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void moviesStartOnThisYearAndSeriesOnTheLastTenYears() {
        // Uses the device clock, so the expected years move with the current year.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        FiltersManager filters = FiltersManager.getInstance();

        assertEquals(year, filters.getPrimaryReleaseDateGte(true));
        assertEquals(year, filters.getPrimaryReleaseDateLte(true));
        // Series start ten years back: the current year minus 10.
        assertEquals(String.valueOf(Integer.parseInt(year) - 10), filters.getPrimaryReleaseDateGte(false));
        assertEquals(year, filters.getPrimaryReleaseDateLte(false));

        // The boolean picks movies when true; setting the series start leaves the movie start at
        // the current year.
        filters.setPrimaryReleaseDateGte("1990", false);
        assertEquals("1990", filters.getPrimaryReleaseDateGte(false));
        assertEquals(year, filters.getPrimaryReleaseDateGte(true));
    }

    @Test
    public void theSeriesVoteCountIsSetApart() {
        FiltersManager filters = FiltersManager.getInstance();

        filters.setVoteCountGte(100, false);

        assertEquals(100, filters.getVoteCountGte(false));
        // The movie vote count keeps its starting value of 20.
        assertEquals(20, filters.getVoteCountGte(true));
    }

    @Test
    public void sortStartsFromTheProfilesPopularityChoice() throws Exception {
        // With no signed-in profile, both movies and series start sorted by TMDB popularity, in
        // ascending order.
        assertEquals(SORTED_BY.POPULARITY_TMDB, FiltersManager.getInstance().getSortBy(true));
        assertEquals(SORTED_BY.POPULARITY_TMDB, FiltersManager.getInstance().getSortBy(false));
        assertEquals(SORTED_BY.ORDER_BY_ASC, FiltersManager.getInstance().getOrderBy());

        signIn("neo@example.org");
        // The profile is saved with false as its first argument and then read back. Dropping the
        // filters afterwards makes getInstance build them again from that profile, which gives
        // score sorting.
        await(ProfileManager.getInstance().updateProfile(false, null, null));
        await(ProfileManager.getInstance().retrieveProfile());
        forgetFilters();

        assertEquals(SORTED_BY.SCORE_TMDB, FiltersManager.getInstance().getSortBy(true));
        assertEquals(SORTED_BY.SCORE_TMDB, FiltersManager.getInstance().getSortBy(false));
    }
}
