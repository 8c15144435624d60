/*
 * Checks how a series favourite records seen episodes as season_episode strings, and when a season
 * counts as fully seen for a given episode count.
 */
package com.dorlevio.unfilmpourcesoir.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorlevio.unfilmpourcesoir.manager.FavoriteManager.FAVORITE_TYPE;

import org.junit.Test;

import java.util.Arrays;

public class FavorisWatchLaterTest {

    @Test
    public void seenChecksCountOnlyTheSeasonsOwnEpisodes() {
        FavorisWatchLater series = new FavorisWatchLater(FAVORITE_TYPE.SERIE, "u1", "1399", "Game of Thrones", "", "", "", false);
        series.addEpisodes(Arrays.asList("1_1", "1_2", "11_1"));

        assertTrue(series.isEpisodeSeen("11_1"));
        assertFalse(series.isEpisodeSeen("1_3"));
        // season 11's episode does not count for season 1
        assertTrue(series.isSeasonAllEpisodesSeen("1", 2));
        // With 1_1 and 1_2 seen, season 1 passes for a count of 2 but not for 3.
        assertFalse(series.isSeasonAllEpisodesSeen("1", 3));
        assertTrue(series.isSeasonAllEpisodesSeen("11", 1));
        // A season with no seen episode fails even when the count asked for is zero.
        assertFalse(series.isSeasonAllEpisodesSeen("2", 0));
    }
}
