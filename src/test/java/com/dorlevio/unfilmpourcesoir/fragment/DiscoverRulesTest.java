/*
 * Tests each discover rule on real views under Robolectric. The swipe buttons come from an
 * item_movie card inflated on its own and linked to a MainActivity. The genre grid and the feed
 * are built in a bare Activity. Each test clicks or scrolls, then drains the main looper with
 * idle() before it reads state, so work posted by clicks, layout and pagination has run. The
 * helpers read that state back: the popup by its fragment tag, the selected rows from the laid-out
 * children, and the test movies built with consecutive ids.
 */
package com.dorlevio.unfilmpourcesoir.fragment;

import static com.dorlevio.unfilmpourcesoir.manager.FirebaseTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlevio.unfilmpourcesoir.AppTestRunner;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.activity.MainActivity;
import com.dorlevio.unfilmpourcesoir.adapter.GenreAdapter;
import com.dorlevio.unfilmpourcesoir.adapter.MovieAdapter;
import com.dorlevio.unfilmpourcesoir.manager.FavoriteManager;
import com.dorlevio.unfilmpourcesoir.manager.FiltersManager;
import com.dorlevio.unfilmpourcesoir.model.Movie;
import com.dorlevio.unfilmpourcesoir.widget.MyShineButton;
import com.dravilor.widget.PaginatedRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The rules under the discover jobs: the swipe buttons' login and premium gates and toggle, the
 * genre grid's single selection and the feed's page-end trigger.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DiscoverRulesTest {

    @Test
    public void shineButtonAsksSignedOutUsersToLogInAndTogglesOnTapsOnly() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The button is only inflated and never added to a window; setBaseActivity links it to the
        // activity, and popupText looks up the popup through that activity's fragment manager.
        MyShineButton like = cardButton(activity, R.id.like);
        List<Boolean> heard = new ArrayList<>();
        like.setOnCheckStateChangeListener((view, checked) -> heard.add(checked));

        // Taps go to the placeholder child rather than to the button itself. While signed out, the
        // tap raises the require_login popup and leaves the button unchecked.
        like.findViewById(R.id.placeholder).performClick();
        assertEquals(activity.getString(R.string.require_login), popupText(activity));
        assertFalse(like.isChecked());

        signIn("ann@example.org");
        like.findViewById(R.id.placeholder).performClick();
        assertTrue(like.isChecked());
        // The screens set the saved state without a tap: the listener doesn't hear it.
        like.setChecked(false, false);
        // This tap starts from the silent reset, so it checks the button again: heard gets true
        // twice and no false in between.
        like.findViewById(R.id.placeholder).performClick();
        assertEquals(Arrays.asList(true, true), heard);
    }

    @Test
    public void libraryButtonStopsFreeUsersAtFifteenTitlesButNeverStopsARemoval() {
        signIn("ann@example.org");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyShineButton library = cardButton(activity, R.id.add_library);
        library.setForcePremium(true);
        library.setAllowAuto(false);
        int[] clicks = {0};
        library.setOnClickListener(view -> clicks[0]++);
        for (int id = 1; id <= 15; id++) {
            // At id 15 the tap comes before the 15th add, while 14 titles are stored, so it passes
            // and clicks becomes 1.
            if (id == 15) {
                library.findViewById(R.id.placeholder).performClick();
                assertEquals("14 titles leave room for one", 1, clicks[0]);
            }
            FavoriteManager.getInstance().add(id, FavoriteManager.FAVORITE_MASTER_TYPE.LIBRARY,
                    FavoriteManager.FAVORITE_TYPE.MOVIE, null, null, "Title " + id, null);
        }

        // Now 15 library titles are stored, so the tap never reaches the click listener and raises
        // the require_premium_scan popup instead.
        library.findViewById(R.id.placeholder).performClick();
        assertEquals(1, clicks[0]);
        assertEquals(activity.getString(R.string.require_premium_scan), popupText(activity));
        // A checked button means the title is already in the library, so this tap is a removal and
        // gets past the limit: clicks goes to 2.
        library.setChecked(true, false);
        library.findViewById(R.id.placeholder).performClick();
        assertEquals(2, clicks[0]);
    }

    @Test
    public void genreGridKeepsASingleSelectionAndReportsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 4));
        GenreAdapter adapter = new GenreAdapter(activity, FiltersManager.getInstance().getListGenres(true), true);
        List<Integer> reported = new ArrayList<>();
        // The initial selection at position 0 is reported too, which is why the first id heard is
        // -1.
        adapter.setGenreSelectedListener(genre -> reported.add(genre.getId()));
        grid.setAdapter(adapter);
        activity.setContentView(grid);
        // Until the looper runs, the grid has laid out no children, and selected() would find
        // nothing.
        idle();
        assertEquals(Collections.singletonList(0), selected(grid));

        for (int position : new int[]{7, 5}) {
            // findViewHolderForAdapterPosition only returns rows that are laid out, so positions 7
            // and 5 must fit on the 360x640dp screen.
            grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.root).performClick();
            idle();
            assertEquals(Collections.singletonList(position), selected(grid));
        }
        // All, then Drama, then Crime.
        assertEquals(Arrays.asList(-1, 18, 80), reported);
    }

    @Test
    public void feedAsksForTheNextPageOnlyNearTheEndAndNotOnceFinished() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PaginatedRecyclerView feed = new PaginatedRecyclerView(activity);
        feed.setLayoutManager(new LinearLayoutManager(activity));
        MovieAdapter adapter = new MovieAdapter(activity, true);
        feed.setAdapter(adapter);
        activity.setContentView(feed);
        List<Integer> asked = new ArrayList<>();
        feed.setPagination(new PaginatedRecyclerView.Pagination() {
            @Override
            public void onPaginate(int page) {
                asked.add(page);
            }
        });
        // The empty feed asks for page 1 as soon as it is attached and laid out.
        idle();
        assertEquals("an empty feed asks for its first page", Collections.singletonList(1), asked);

        adapter.addMovie(movies(1, 12));
        // notifyLoadingCompleted ends the page-1 load; only then may the feed ask again.
        feed.getPagination().notifyLoadingCompleted();
        idle();
        // Scroll distances are counted in card heights, taken from the first laid-out child.
        int card = feed.getChildAt(0).getHeight();
        feed.scrollBy(0, card);
        idle();
        assertEquals("12 cards, the 5th at the bottom: the end is far", 1, asked.size());
        // After five cards in all, the 9th card sits at the bottom with only 3 of the 12 left
        // below, and that is near enough to ask for page 2.
        feed.scrollBy(0, 4 * card);
        idle();
        assertEquals(Arrays.asList(1, 2), asked);

        adapter.addMovie(movies(13, 3));
        // Once notifyPaginationFinished is called, even scrolling far past all 15 cards asks for
        // no page 3.
        feed.getPagination().notifyPaginationFinished();
        feed.scrollBy(0, 20 * card);
        idle();
        assertEquals(2, asked.size());
    }

    private static MyShineButton cardButton(MainActivity activity, int id) {
        // The card is inflated with a null parent and is never attached.
        MyShineButton button = LayoutInflater.from(activity).inflate(R.layout.item_movie, null).findViewById(id);
        button.setBaseActivity(activity);
        return button;
    }

    private static String popupText(MainActivity activity) {
        idle();
        // The popup is found by its "DialogInfo" tag, so this fails if no popup was shown.
        DialogFragment popup = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogInfo");
        return ((TextView) popup.getDialog().findViewById(R.id.text)).getText().toString();
    }

    private static List<Integer> selected(RecyclerView grid) {
        List<Integer> selected = new ArrayList<>();
        // Only rows that are laid out are checked, so the answer covers the visible part of the
        // grid.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            if (row.findViewById(R.id.root).isSelected()) {
                selected.add(grid.getChildAdapterPosition(row));
            }
        }
        return selected;
    }

    private static List<Movie> movies(int firstId, int count) {
        List<Movie> movies = new ArrayList<>();
        // The ids run from firstId to firstId + count - 1; for example, movies(13, 3) gives 13, 14
        // and 15.
        for (int id = firstId; id < firstId + count; id++) {
            Movie movie = new Movie(false);
            movie.setTmdbId(id);
            movie.setTitle("Title " + id);
            movies.add(movie);
        }
        return movies;
    }

    private static void idle() {
        // This runs every task already due on the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
