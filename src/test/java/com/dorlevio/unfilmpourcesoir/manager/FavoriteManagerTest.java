/*
 * Checks that FavoriteManager keeps four per-user lists (favourite, watch later, library and seen
 * episodes) both in a local cache and in Firestore. Each entry is one document in a collection per
 * list, with an id made of the user id, the type and the TMDB id, as in uid_MOVIE_27205. Tests
 * sign in through the shared test support, change the lists through the manager, then read back
 * both the cached items and the stored documents. restoreFromDb rebuilds the cache from the stored
 * documents for the signed-in user only.
 */
package com.dorlevio.unfilmpourcesoir.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dorlevio.unfilmpourcesoir.AppTestRunner;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.manager.FavoriteManager.FAVORITE_MASTER_TYPE;
import com.dorlevio.unfilmpourcesoir.manager.FavoriteManager.FAVORITE_TYPE;
import com.dorlevio.unfilmpourcesoir.model.FavorisWatchLater;
import com.dorlevio.unfilmpourcesoir.model.Movie;
import com.dorlevio.unfilmpourcesoir.widget.MyShineButton;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import io.reactivex.observers.TestObserver;

@RunWith(AppTestRunner.class)
public class FavoriteManagerTest extends FirebaseTestSupport {

    /**
     * The manager is a singleton, so this field is the same instance in every test.
     */
    private final FavoriteManager favorites = FavoriteManager.getInstance();

    @Test
    public void restoreFromDbLoadsTheUsersFourLists() {
        // Another user's favourite is stored and the session is closed before the second sign-in,
        // so the restore below must leave out rows that belong to someone else.
        signIn("other@example.org");
        favorites.add(13, FAVORITE_MASTER_TYPE.FAVORITE, FAVORITE_TYPE.MOVIE, "/13_poster.jpg", "/13_backdrop.jpg", "Forrest Gump", "1994-06-23");
        SessionManager.getInstance().logout();
        signIn("neo@example.org");
        favorites.add(550, FAVORITE_MASTER_TYPE.FAVORITE, FAVORITE_TYPE.MOVIE, "/550_poster.jpg", "/550_backdrop.jpg", "Fight Club", "1999-10-15");
        favorites.add(603, FAVORITE_MASTER_TYPE.WATCH_LATER, FAVORITE_TYPE.MOVIE, "/603_poster.jpg", "/603_backdrop.jpg", "The Matrix", "1999-03-30");
        favorites.updateSeen(603, true, FAVORITE_MASTER_TYPE.WATCH_LATER, FAVORITE_TYPE.MOVIE);
        // addWithSeasons returns a reactive result, and waiting on it makes sure the library write
        // is done before the cache is cleared.
        await(favorites.addWithSeasons(1399, FAVORITE_MASTER_TYPE.LIBRARY, FAVORITE_TYPE.SERIE, "/1399_poster.jpg", "/1399_backdrop.jpg", "Game of Thrones", "2011-04-17", Arrays.asList(1, 3)));
        favorites.addWithEpisodes(1396, FAVORITE_MASTER_TYPE.EPISODE_SEEN, FAVORITE_TYPE.SERIE, "", "", "Breaking Bad", "", Arrays.asList("1_1", "1_2"));
        // Only the cache is emptied and Firestore is left as is, so everything checked next comes
        // from the stored documents.
        favorites.clearAll();

        assertTrue(await(favorites.restoreFromDb()));

        // Only Fight Club is restored; the other user's Forrest Gump is not.
        assertEquals(1, favorites.get(FAVORITE_MASTER_TYPE.FAVORITE).size());
        FavorisWatchLater fightClub = favorites.getItem(FAVORITE_MASTER_TYPE.FAVORITE, "550");
        assertEquals("Fight Club", fightClub.getTitle());
        assertEquals("/550_poster.jpg", fightClub.getPosterPath());
        assertEquals(FAVORITE_TYPE.MOVIE, fightClub.getType());
        // The seen flag set by updateSeen survives the round trip through Firestore.
        assertTrue(favorites.getItem(FAVORITE_MASTER_TYPE.WATCH_LATER, "603").isSeen());
        FavorisWatchLater got = favorites.getItem(FAVORITE_MASTER_TYPE.LIBRARY, "1399");
        assertEquals(FAVORITE_TYPE.SERIE, got.getType());
        // The seasons come back as Integers, although Firestore stores whole numbers as Long, as
        // the library test shows.
        assertEquals(Arrays.asList(1, 3), got.getSeasons());
        assertEquals(Arrays.asList("1_1", "1_2"), favorites.getItem(FAVORITE_MASTER_TYPE.EPISODE_SEEN, "1396").getEpisodes());
    }

    @Test
    public void addThenRemoveAnItemOfEachList() {
        String uid = signIn("neo@example.org");
        String[] collections = {"favorite", "watch_later", "library"};
        FAVORITE_MASTER_TYPE[] lists = {FAVORITE_MASTER_TYPE.FAVORITE, FAVORITE_MASTER_TYPE.WATCH_LATER, FAVORITE_MASTER_TYPE.LIBRARY};
        // Favourite, watch later and library behave alike; each collection name and list is
        // matched by index.
        for (int i = 0; i < lists.length; i++) {
            favorites.add(27205, lists[i], FAVORITE_TYPE.MOVIE, "/27205_poster.jpg", "/27205_backdrop.jpg", "Inception", "2010-07-15");
            assertTrue(favorites.exists("27205", lists[i], FAVORITE_TYPE.MOVIE));
            // The document id is the user id, the type name and the TMDB id, joined by
            // underscores.
            Map<String, Object> stored = doc(collections[i], uid + "_MOVIE_27205");
            assertEquals(uid, stored.get("userId"));
            // The TMDB id is stored as text, under the key tmdId as it stands.
            assertEquals("27205", stored.get("tmdId"));
            assertEquals("MOVIE", stored.get("type"));
            assertEquals("Inception", stored.get("title"));
            assertEquals(false, stored.get("isSeen"));
            // timestamp is stored as a Date, and a plain add writes no seasons key.
            assertTrue(stored.get("timestamp") instanceof Date);
            assertFalse(stored.containsKey("seasons"));

            favorites.remove(27205, lists[i], FAVORITE_TYPE.MOVIE);
            // After the remove, the type-less exists check is false too, and the document is
            // deleted rather than flagged.
            assertFalse(favorites.exists("27205", lists[i]));
            assertNull(doc(collections[i], uid + "_MOVIE_27205"));
        }
    }

    @Test
    public void addSeriesWithSeasonsToTheLibrary() {
        String uid = signIn("neo@example.org");

        assertTrue(await(favorites.addWithSeasons(1399, FAVORITE_MASTER_TYPE.LIBRARY, FAVORITE_TYPE.SERIE, "/1399_poster.jpg", "/1399_backdrop.jpg", "Game of Thrones", "2011-04-17", Arrays.asList(1, 2))));

        // Firestore returns whole numbers as Long, so the stored seasons read 1L and 2L, while the
        // cached item keeps the Integers it was given.
        assertEquals(Arrays.asList(1L, 2L), doc("library", uid + "_SERIE_1399").get("seasons"));
        assertEquals(Arrays.asList(1, 2), favorites.getItem(FAVORITE_MASTER_TYPE.LIBRARY, "1399").getSeasons());
    }

    @Test
    public void aDeniedWriteFailsTheAddWithSeasons() {
        signIn("neo@example.org");
        // This makes writes to the library collection fail on the test Firestore instance.
        FirebaseFirestore.getInstance().denyForTests("library");

        TestObserver<Boolean> add = favorites.addWithSeasons(1399, FAVORITE_MASTER_TYPE.LIBRARY, FAVORITE_TYPE.SERIE, "", "", "Game of Thrones", "", Arrays.asList(1)).test();
        // idle lets queued work run, so the failure reaches the observer; the stream then ends in
        // an error without emitting a value.
        idle();

        add.assertNoValues();
        add.assertError(Exception.class);
    }

    /** A movie and a series of the same id are two entries of a list, each marked seen or removed alone. */
    @Test
    public void aMovieAndASeriesOfTheSameIdStaySeparate() {
        signIn("neo@example.org");
        favorites.add(1396, FAVORITE_MASTER_TYPE.WATCH_LATER, FAVORITE_TYPE.MOVIE, "", "", "Breaking", "");
        favorites.add(1396, FAVORITE_MASTER_TYPE.WATCH_LATER, FAVORITE_TYPE.SERIE, "", "", "Breaking Bad", "");

        // Seen is set on the series entry only; the movie with the same id keeps false.
        favorites.updateSeen(1396, true, FAVORITE_MASTER_TYPE.WATCH_LATER, FAVORITE_TYPE.SERIE);
        assertFalse(favorites.get(FAVORITE_MASTER_TYPE.WATCH_LATER, FAVORITE_TYPE.MOVIE).get(0).isSeen());
        assertTrue(favorites.get(FAVORITE_MASTER_TYPE.WATCH_LATER, FAVORITE_TYPE.SERIE).get(0).isSeen());

        // Removing the series leaves the movie with the same id in place.
        favorites.remove(1396, FAVORITE_MASTER_TYPE.WATCH_LATER, FAVORITE_TYPE.SERIE);
        assertTrue(favorites.exists("1396", FAVORITE_MASTER_TYPE.WATCH_LATER, FAVORITE_TYPE.MOVIE));
        assertFalse(favorites.exists("1396", FAVORITE_MASTER_TYPE.WATCH_LATER, FAVORITE_TYPE.SERIE));
    }

    @Test
    public void markEpisodesSeen() {
        String uid = signIn("neo@example.org");
        favorites.addWithEpisodes(66732, FAVORITE_MASTER_TYPE.EPISODE_SEEN, FAVORITE_TYPE.SERIE, "", "", "Stranger Things", "", Arrays.asList("1_1"));
        // the episode screen extends the stored list and saves it again
        favorites.addWithEpisodes(66732, FAVORITE_MASTER_TYPE.EPISODE_SEEN, FAVORITE_TYPE.SERIE, "", "", "Stranger Things", "", Arrays.asList("1_1", "1_2"));

        // The second call replaces the stored list with the one it is given instead of appending
        // to it, so 1_1 appears once.
        assertEquals(Arrays.asList("1_1", "1_2"), doc("episodes_seen", uid + "_SERIE_66732").get("episodes_seen"));
        FavorisWatchLater seen = favorites.getItem(FAVORITE_MASTER_TYPE.EPISODE_SEEN, "66732");
        assertTrue(seen.isEpisodeSeen("1_2"));
        // Episode keys are season_episode text; with 1_1 and 1_2 seen, season 1 counts as fully
        // seen when it has 2 episodes.
        assertTrue(seen.isSeasonAllEpisodesSeen("1", 2));
        // One series counts once, however many calls wrote its seen episodes.
        assertEquals(1, favorites.countSeriesWithEpisodes());
    }

    @Test
    public void markAWatchLaterItemSeen() {
        String uid = signIn("neo@example.org");
        favorites.add(603, FAVORITE_MASTER_TYPE.WATCH_LATER, FAVORITE_TYPE.MOVIE, "/603_poster.jpg", "/603_backdrop.jpg", "The Matrix", "1999-03-30");

        favorites.updateSeen(603, true, FAVORITE_MASTER_TYPE.WATCH_LATER, FAVORITE_TYPE.MOVIE);

        // updateSeen changes the stored isSeen flag as well as the cached item.
        assertEquals(true, doc("watch_later", uid + "_MOVIE_603").get("isSeen"));
        assertTrue(favorites.getItem(FAVORITE_MASTER_TYPE.WATCH_LATER, "603").isSeen());
    }

    /** Favourite and watch-later match the id alone, the library also the movie/series type. */
    @Test
    public void manageCheckedShineButtonFollowsTheCachedLists() {
        signIn("neo@example.org");
        favorites.add(1396, FAVORITE_MASTER_TYPE.FAVORITE, FAVORITE_TYPE.SERIE, "", "", "Breaking Bad", "");
        favorites.add(1396, FAVORITE_MASTER_TYPE.LIBRARY, FAVORITE_TYPE.SERIE, "", "", "Breaking Bad", "");
        favorites.add(1396, FAVORITE_MASTER_TYPE.WATCH_LATER, FAVORITE_TYPE.SERIE, "", "", "Breaking Bad", "");
        // The seen flag on the watch-later entry drives the seen placeholder inside that button.
        favorites.updateSeen(1396, true, FAVORITE_MASTER_TYPE.WATCH_LATER, FAVORITE_TYPE.SERIE);
        Movie series = new Movie(true);
        series.setTmdbId(1396);
        Movie movieWithTheSameId = new Movie(false);
        movieWithTheSameId.setTmdbId(1396);
        Movie other = new Movie(false);
        other.setTmdbId(13);

        // shine_type values 0, 1 and 2 go to the favourite, watch-later and library buttons, in
        // that order.
        MyShineButton fav = button(0), watchLater = button(1), library = button(2);
        favorites.manageCheckedShineButton(series, fav, watchLater, library);
        assertTrue(fav.isChecked());
        assertTrue(library.isChecked());
        assertTrue(watchLater.isChecked());
        assertEquals(View.VISIBLE, watchLater.findViewById(R.id.seen_placeholder).getVisibility());

        // Favourite still matches on the id alone, but the library entry is a series, so it does
        // not match this movie.
        favorites.manageCheckedShineButton(movieWithTheSameId, fav, watchLater, library);
        assertTrue(fav.isChecked());
        assertFalse(library.isChecked());

        // A null library button is accepted. For an id in no list the other two buttons are
        // unchecked, and the seen placeholder is hidden with GONE.
        favorites.manageCheckedShineButton(other, fav, watchLater, null);
        assertFalse(fav.isChecked());
        assertFalse(watchLater.isChecked());
        assertEquals(View.GONE, watchLater.findViewById(R.id.seen_placeholder).getVisibility());
    }

    /**
     * Builds a MyShineButton from an attribute set holding only shine_type, as inflating a layout
     * would.
     */
    private static MyShineButton button(int type) {
        return new MyShineButton(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.shine_type, String.valueOf(type)).build());
    }
}
