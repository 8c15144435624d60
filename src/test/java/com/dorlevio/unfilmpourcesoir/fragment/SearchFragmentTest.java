/*
 * Drives the search screen under Robolectric against the stub server. Each test reaches search
 * through the main screen's toolbar icon, types into the search bar, and reads the suggestions
 * list and the result grid through their view holders. The helpers title and badge therefore only
 * work for positions that are laid out. The tests cover paging, the empty state, which screen a
 * tapped result opens, and that a SEARCH analytics event carrying the last query appears once the
 * screen pauses.
 */
package com.dorlevio.unfilmpourcesoir.fragment;

import static com.dorlevio.unfilmpourcesoir.TestUi.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlevio.unfilmpourcesoir.AppTestRunner;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.activity.ActorActivity;
import com.dorlevio.unfilmpourcesoir.activity.MainActivity;
import com.dorlevio.unfilmpourcesoir.activity.MediaDetailActivity;
import com.dorlevio.unfilmpourcesoir.activity.SearchActivity;
import com.dorlevio.unfilmpourcesoir.model.Cast;
import com.dorlevio.unfilmpourcesoir.model.Movie;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SearchFragmentTest {

    /**
     * Kept so a test can pause the activity, which is the point where the logged search event is
     * checked.
     */
    private ActivityController<SearchActivity> controller;
    private Activity search;

    /** Opens search as a user does: the toolbar's search icon on the main screen. */
    @Before
    public void openSearch() throws Exception {
        // Started before MainActivity is built, so requests the main screen sends while it is
        // created have an answer.
        StubServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.search).performClick();
        // The click only records the intent on the shadow. The search activity is then built from
        // that same intent, so it gets whatever extras the main screen put in.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        search = controller.get();
        // Advances the main looper clock by 300 ms, so delayed work posted during setup runs
        // before a test types.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Sets the query, then blocks until the grid's first row is bound with the expected title.
     * Returning earlier would let callers read the loading row or rows left from the previous
     * query.
     */
    private RecyclerView type(String query, String first) {
        ((EditText) search.findViewById(R.id.search_bar_text)).setText(query);
        RecyclerView grid = search.findViewById(R.id.recyclerview);
        // Both checks are needed: a holder exists as soon as any row is laid out, but its title is
        // still null on the loading row or still the old query's first title.
        runUntil(() -> grid.findViewHolderForAdapterPosition(0) != null && first.equals(title(grid, 0)));
        return grid;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so
     * callers must wait or scroll before calling this.
     */
    private static String title(RecyclerView grid, int position) {
        // null on the loading row that stands first while the first page loads
        TextView title = grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title);
        return title == null ? null : title.getText().toString();
    }

    /**
     * Only VISIBLE counts as a badge; GONE and INVISIBLE both read as false.
     */
    private static boolean badge(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.is_serie).getVisibility() == View.VISIBLE;
    }

    @Test
    public void searchShowsSuggestionsAndAPagedGridAndIsTrackedWhenLeaving() {
        RecyclerView suggestions = search.findViewById(R.id.suggestions_list);
        // For "in", the grid expects the series "Stranger Things" first with its badge, and the
        // movie "Inception" at position 2 without one.
        RecyclerView grid = type("in", "Stranger Things");
        assertEquals(3, suggestions.getAdapter().getItemCount());
        assertTrue(badge(grid, 0));
        assertEquals("Inception", title(grid, 2));
        assertFalse(badge(grid, 2));

        // Scrolling to the last row makes the grid ask for another page. The wait holds until the
        // adapter has grown past four rows.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        runUntil(() -> grid.getAdapter().getItemCount() > 4);
        // Position 3 may have been recycled during the scroll to the end, so it is brought back
        // into view before it is read.
        grid.scrollToPosition(3);
        runUntil(() -> grid.findViewHolderForAdapterPosition(3) != null);
        assertEquals("Quentin Tarantino", title(grid, 3));

        // a query with no result shows the empty state
        ((EditText) search.findViewById(R.id.search_bar_text)).setText("zzqq");
        // Waits on the switcher's displayed child index rather than on the grid; index 1 is the
        // child this test treats as the empty state.
        runUntil(() -> ((android.widget.ViewAnimator) search.findViewById(R.id.switcher)).getDisplayedChild() == 1);

        controller.pause();
        // Only the newest event is read, so it must carry the final query "zzqq" and not the
        // earlier "in".
        Pair<String, android.os.Bundle> event = FirebaseAnalytics.getLoggedEvents().get(FirebaseAnalytics.getLoggedEvents().size() - 1);
        assertEquals(FirebaseAnalytics.Event.SEARCH, event.first);
        assertEquals("zzqq", event.second.getString(FirebaseAnalytics.Param.SEARCH_TERM));
    }

    @Test
    public void textDeletedBeforeItsSearchIsForgotten() {
        EditText bar = search.findViewById(R.id.search_bar_text);
        // Both edits happen before the looper advances, so anything posted for "in" only runs once
        // the bar is already empty.
        bar.setText("in");
        bar.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        controller.pause();
        // Every logged event is scanned, since a SEARCH event from any point would break the rule.
        for (Pair<String, android.os.Bundle> event : FirebaseAnalytics.getLoggedEvents()) {
            assertFalse(event.first.equals(FirebaseAnalytics.Event.SEARCH));
        }
    }

    @Test
    public void aResultOpensTheDetailScreenAsItsKindOrTheActorPage() {
        RecyclerView grid = type("in", "Stranger Things");
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent series = shadowOf(search).getNextStartedActivity();
        assertEquals(MediaDetailActivity.class.getName(), series.getComponent().getClassName());
        // Position 0 for "in" is the series, so its intent must carry a Movie whose isSeries is
        // true.
        assertTrue(((Movie) series.getSerializableExtra(MediaDetailActivity.EXTRA_MOVIE_ITEM)).isSeries());

        RecyclerView suggestions = search.findViewById(R.id.suggestions_list);
        // The suggestion is found by its body text among the laid-out children. If no row matches,
        // nothing is clicked and getNextStartedActivity returns null.
        for (int i = 0; i < suggestions.getChildCount(); i++) {
            View row = suggestions.getChildAt(i);
            if (((TextView) row.findViewById(R.id.body)).getText().toString().equals("Inception")) {
                row.performClick();
            }
        }
        Intent movie = shadowOf(search).getNextStartedActivity();
        assertTrue(movie.getBooleanExtra(MediaDetailActivity.EXTRA_IS_MOVIE, false));
        // The suggestion path must set EXTRA_IS_MOVIE and pass the Movie with TMDB id 27205.
        assertEquals(27205, ((Movie) movie.getSerializableExtra(MediaDetailActivity.EXTRA_MOVIE_ITEM)).getTmdbId());

        // A person result: "brad" must put "Brad Pitt" first, and tapping it opens ActorActivity
        // with a Cast whose id is 287.
        grid = type("brad", "Brad Pitt");
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent person = shadowOf(search).getNextStartedActivity();
        assertEquals(ActorActivity.class.getName(), person.getComponent().getClassName());
        assertEquals(287, ((Cast) person.getSerializableExtra(ActorActivity.EXTRA_ACTOR)).getId());
    }
}
