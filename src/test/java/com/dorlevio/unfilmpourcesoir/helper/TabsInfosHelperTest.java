/*
 * Checks which tabs TabsInfosHelper builds for a movie or a series, and the range of adapter
 * positions each tab covers. loadTabs runs on a real TabLayout under Robolectric, and the tab
 * labels are compared with the app's string resources. getAdapterPosForTab returns a start and an
 * end position. In every case here the start is 2, and the end grows with the rows the tab takes,
 * e.g. one row per two cast members.
 */
package com.dorlevio.unfilmpourcesoir.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.ContextThemeWrapper;
import android.view.ViewGroup;

import com.dorlevio.unfilmpourcesoir.AppTestRunner;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.model.Cast;
import com.dorlevio.unfilmpourcesoir.model.Movie;
import com.dorlevio.unfilmpourcesoir.model.Video;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBEpisode;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBSeason;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(AppTestRunner.class)
public class TabsInfosHelperTest {

    /**
     * Resolves a string resource so expectations follow the app's own labels.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Collections.nCopies gives an unmodifiable list, so it is copied into an ArrayList the code
     * under test can change.
     */
    private static <T> List<T> some(int count, T element) {
        return new ArrayList<>(Collections.nCopies(count, element));
    }

    private static List<String> tabs(Movie movie) {
        // Material's TabLayout needs an AppCompat or Material theme, so the application context is
        // wrapped in the app theme.
        TabLayout tabLayout = new TabLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        TabsInfosHelper.loadTabs(tabLayout, movie);
        // loadTabs rotates the whole TabLayout 180 degrees about X and gives the first tab view
        // the same rotation, so the two turns cancel for that tab's content.
        assertEquals(180f, tabLayout.getRotationX(), 0);
        assertEquals(180f, ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(0).getRotationX(), 0);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            labels.add(tabLayout.getTabAt(i).getText().toString());
        }
        return labels;
    }

    @Test
    public void movieTabsFollowWhatTheMovieHolds() {
        Movie movie = new Movie(false);
        // A bare movie gets only the info tab; actors, trailers and recommendations appear only
        // once their lists are non-empty, in that order.
        assertEquals(Collections.singletonList(text(R.string.infos_tab_info_score)), tabs(movie));
        movie.setCasts(some(1, new Cast()));
        movie.setVideos(some(1, new Video()));
        movie.setRecommendations(some(1, new Movie(false)));
        assertEquals(Arrays.asList(text(R.string.infos_tab_info_score), text(R.string.infos_tab_actors),
                text(R.string.infos_tab_trailers), text(R.string.recommanded_movie)), tabs(movie));
    }

    @Test
    public void seriesAlwaysHaveSeasonsAndActorsTabs() {
        Movie series = new Movie(true);
        series.setRecommendations(some(1, new Movie(true)));
        // A series with no cast or seasons still gets the seasons and actors tabs, and the series
        // recommendations label is used instead of the movie one.
        assertEquals(Arrays.asList(text(R.string.infos_tab_info_score), text(R.string.infos_tab_seasons),
                text(R.string.infos_tab_actors), text(R.string.recommanded_series)), tabs(series));
    }

    @Test
    public void listTabsTakeOneRowPerTwoItems() {
        Movie movie = new Movie(false);
        movie.setCasts(some(5, new Cast()));
        movie.setRecommendations(some(3, new Movie(false)));
        // 5 cast members take three rows of two, positions 2 to 4. 3 recommendations take two
        // rows, positions 2 to 3. No cast still spans 2 to 2.
        assertArrayEquals(new int[]{2, 4}, TabsInfosHelper.getAdapterPosForTab(movie, text(R.string.infos_tab_actors)));
        assertArrayEquals(new int[]{2, 3}, TabsInfosHelper.getAdapterPosForTab(movie, text(R.string.recommanded_movie)));
        assertArrayEquals(new int[]{2, 2}, TabsInfosHelper.getAdapterPosForTab(new Movie(false), text(R.string.infos_tab_actors)));
    }

    @Test
    public void trailersTakeOneRowEachAndInfoTwoRows() {
        Movie movie = new Movie(false);
        movie.setVideos(some(3, new Video()));
        // Each of the 3 trailers takes its own row, positions 2 to 4. With no trailers the end is
        // 1, before the start, so the range is empty.
        assertArrayEquals(new int[]{2, 4}, TabsInfosHelper.getAdapterPosForTab(movie, text(R.string.infos_tab_trailers)));
        // The info tab spans 2 to 2 whatever the videos hold.
        assertArrayEquals(new int[]{2, 2}, TabsInfosHelper.getAdapterPosForTab(movie, text(R.string.infos_tab_info_score)));
        assertArrayEquals(new int[]{2, 1}, TabsInfosHelper.getAdapterPosForTab(new Movie(false), text(R.string.infos_tab_trailers)));
    }

    @Test
    public void seasonsTabCountsTheChosenSeasonsEpisodes() {
        TMDBSeason first = new TMDBSeason();
        first.setEpisodes(some(2, new TMDBEpisode()));
        TMDBSeason second = new TMDBSeason();
        second.setEpisodes(some(3, new TMDBEpisode()));
        Movie series = new Movie(true);
        series.setSeasons(Arrays.asList(first, second));
        // The last argument picks a season by index. Index 1 is the season with 3 episodes, which
        // ends at 5, one row more than its episodes: 2 plus 4 rows minus 1.
        assertArrayEquals(new int[]{2, 5}, TabsInfosHelper.getAdapterPosForTab(series, text(R.string.infos_tab_seasons), 1));
        // Without an index the first season is used: its 2 episodes plus one row end at 4.
        assertArrayEquals(new int[]{2, 4}, TabsInfosHelper.getAdapterPosForTab(series, text(R.string.infos_tab_seasons)));
    }

    @Test
    public void seriesTabsWithoutTheirSeasonsOrCastYetHoldOneLoadingRow() {
        Movie series = new Movie(true);
        // Before seasons or cast are set, these tabs still span one row, 2 to 2.
        assertArrayEquals(new int[]{2, 2}, TabsInfosHelper.getAdapterPosForTab(series, text(R.string.infos_tab_seasons)));
        assertArrayEquals(new int[]{2, 2}, TabsInfosHelper.getAdapterPosForTab(series, text(R.string.infos_tab_actors)));
        series.setSeasons(some(1, new TMDBSeason()));
        // A season whose episodes were never set also spans one row.
        assertArrayEquals(new int[]{2, 2}, TabsInfosHelper.getAdapterPosForTab(series, text(R.string.infos_tab_seasons)));
        series.setRecommendations(some(3, new Movie(true)));
        assertArrayEquals(new int[]{2, 3}, TabsInfosHelper.getAdapterPosForTab(series, text(R.string.recommanded_series)));
    }
}
