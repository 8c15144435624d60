/*
 * Checks that SectionsHelper.parseData builds Section objects from Firestore snapshots and turns
 * section items into movies or series. Each test writes documents through
 * FirebaseFirestore.getInstance() and reads them straight back as snapshots. This way the parser
 * sees the same map and number types that a stored document holds.
 */
package com.dorlevio.unfilmpourcesoir.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorlevio.unfilmpourcesoir.AppTestRunner;
import com.dorlevio.unfilmpourcesoir.model.Movie;
import com.dorlevio.unfilmpourcesoir.model.Section;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(AppTestRunner.class)
public class SectionsHelperTest {

    /**
     * Takes alternating keys and values, so arguments must come in pairs, each key a String.
     */
    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Writes the data under the given id in a scratch collection and returns the stored snapshot.
     * getResult is read at once, so both the write and the read must already be complete on
     * return.
     */
    private static DocumentSnapshot stored(String id, Map<String, Object> data) {
        DocumentReference doc = FirebaseFirestore.getInstance().collection("sections_test").document(id);
        doc.set(data);
        return doc.get().getResult();
    }

    @Test
    public void onlyTheFirstDocumentsSectionsAreReadInStoredOrder() {
        // Sections keep their stored order and are not sorted by position: Soon has position 2,
        // yet it stays first.
        DocumentSnapshot first = stored("new", map("sections", Arrays.asList(
                map("name", "Soon", "type", "MOVIES", "rail_type", "up_coming", "position", 2L),
                map("name", "Empty", "type", "SERIES", "rail_type", "popular", "position", 1L))));
        // This second document is ignored entirely, because only the first snapshot passed in is
        // parsed.
        DocumentSnapshot second = stored("old", map("sections", Collections.singletonList(map("name", "Old"))));

        List<Section> sections = SectionsHelper.parseData(Arrays.asList(first, second));

        assertEquals(2, sections.size());
        assertEquals("Soon", sections.get(0).getName());
        assertEquals("up_coming", sections.get(0).getRailType());
        assertEquals(2, sections.get(0).getPosition());
        // A section with no items key still gets an empty item list rather than null.
        assertTrue(sections.get(1).getItems().isEmpty());
        assertTrue(SectionsHelper.parseData(Collections.emptyList()).isEmpty());
        // No documents, or a first document without a sections field, gives an empty list.
        assertTrue(SectionsHelper.parseData(Collections.singletonList(stored("none", map("ts", 1L)))).isEmpty());
    }

    @Test
    public void itemsAreMoviesWithReleaseDateOrSeriesWithAirDate() {
        // Each item holds both date keys, and the isSerie flag decides which one becomes the
        // release date; the other holds the dummy value x.
        DocumentSnapshot doc = stored("home", map("sections", Collections.singletonList(map("name", "Mixed", "type", "MOVIES",
                "items", Arrays.asList(
                        map("tmdbId", 603L, "title", "The Matrix", "release_date", "1999-03-30", "air_date", "x",
                                "vote_average", 8.2, "vote_count", 100L),
                        map("tmdbId", 66732L, "isSerie", true, "title", "Stranger Things", "release_date", "x",
                                "air_date", "2022-05-27", "season", 4L, "episode", 1L))))));

        List<Movie> items = SectionsHelper.parseData(Collections.singletonList(doc)).get(0).getItems();

        assertFalse(items.get(0).isSeries());
        assertEquals(603, items.get(0).getTmdbId());
        assertEquals("1999-03-30", items.get(0).getReleaseDate());
        // vote_average lands in the item's stats as the user rating.
        assertEquals(8.2, items.get(0).getStats().getUserRating(), 0);
        assertTrue(items.get(1).isSeries());
        assertEquals("2022-05-27", items.get(1).getReleaseDate());
        assertEquals(4, items.get(1).getSeason());
        assertEquals(1, items.get(1).getEpisode());
    }
}
