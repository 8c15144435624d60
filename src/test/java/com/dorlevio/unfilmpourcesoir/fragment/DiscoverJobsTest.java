/*
 * Drives MainActivity's drawer feeds (movies, series and themes) against StubServer and Firebase,
 * reading results through MainFragment's PaginatedRecyclerView and its adapter. Each test calls
 * open first, which builds a new MainActivity and selects a drawer item; navigate then switches
 * feeds on that same activity. idle advances the main looper by 100 ms, so posted work and short
 * animations run. count is -1 until the feed fragment and its adapter exist, so runUntil can poll
 * on it from the start. findLast and findFirst search whole view trees, which lets the tests reach
 * the tutorial overlay in the decor view and the filter sheet in its dialog window.
 */
package com.dorlevio.unfilmpourcesoir.fragment;

import static com.dorlevio.unfilmpourcesoir.TestUi.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorlevio.unfilmpourcesoir.AppTestRunner;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.activity.MainActivity;
import com.dorlevio.unfilmpourcesoir.activity.MediaDetailActivity;
import com.dorlevio.unfilmpourcesoir.helper.DateHelper;
import com.dorlevio.unfilmpourcesoir.manager.FavoriteManager;
import com.dorlevio.unfilmpourcesoir.manager.FiltersManager;
import com.dorlevio.unfilmpourcesoir.manager.SharedManager;
import com.dorlevio.unfilmpourcesoir.model.Movie;
import com.dorlevio.unfilmpourcesoir.retrofit.RetrofitManager;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.dorlevio.unfilmpourcesoir.manager.FirebaseTestSupport.doc;
import static com.dorlevio.unfilmpourcesoir.manager.FirebaseTestSupport.signIn;

import stubserver.StubServer;

/**
 * The discover jobs from the drawer of the main screen, against the TMDB and Firebase stand-ins
 * (3 results a page; four films from this year, the movie feed's first filter, and two series of
 * the last ten years, the series feed's).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DiscoverJobsTest {

    /**
     * Set by open and used by every helper.
     */
    private MainActivity activity;

    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void moviesFeedLoadsPageAfterPageAndACardOpensTheDetailScreen() throws Exception {
        open(R.id.nav_movies);
        // A finished pagination holding 4 items means both pages arrived: 3 results, then 1.
        runUntil(() -> feed().getAdapter() != null && feed().getPagination().isFinished() && count() == 4);

        View card = feed().getChildAt(0);
        assertEquals("The Last Harbour", text(card, R.id.title));
        // The score is shown with a comma as the decimal separator.
        assertEquals("7,6", text(card, R.id.score));
        card.findViewById(R.id.image).performClick();
        // A click on the card's image starts MediaDetailActivity, with the Movie in the
        // EXTRA_MOVIE_ITEM extra.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(900001, ((Movie) detail.getSerializableExtra(MediaDetailActivity.EXTRA_MOVIE_ITEM)).getTmdbId());
    }

    @Test
    public void failedFirstPageShowsTheErrorViewAndRetryReloads() throws Exception {
        // Saves the server setting, so the finally block can restore it even if the wait below
        // fails.
        String server = System.getProperty(RetrofitManager.API_URL_SETTING);
        // Without the setting the app asks TMDB's own address, where nothing answers here.
        System.clearProperty(RetrofitManager.API_URL_SETTING);
        try {
            open(R.id.nav_series);
            // Child 2 of the switcher is the error view.
            runUntil(() -> switcher().getDisplayedChild() == 2);
        } finally {
            System.setProperty(RetrofitManager.API_URL_SETTING, server);
        }
        // Retry runs with the server address restored, so it loads.
        activity.findViewById(R.id.reload).performClick();
        runUntil(() -> count() == 2);
        // Child 1 of the switcher is the list.
        assertEquals(1, switcher().getDisplayedChild());
        assertEquals("Stranger Things", text(feed().getChildAt(0), R.id.title));
    }

    @Test
    public void swipeButtonsKeepFavouriteWatchLaterAndLibraryAndASeriesOpensTheSeasonPicker() throws Exception {
        // The uid forms the Firestore document ids, for example uid + "_MOVIE_900001".
        String uid = signIn("ann@example.org");
        open(R.id.nav_movies);
        runUntil(() -> count() == 4);
        View card = feed().getChildAt(0);
        // The first card's three swipe buttons: favourite, watch later and library. The idle after
        // them lets the writes go out.
        tap(card, R.id.like);
        tap(card, R.id.watch_later);
        tap(card, R.id.add_library);
        idle();
        for (FavoriteManager.FAVORITE_MASTER_TYPE list : FavoriteManager.FAVORITE_MASTER_TYPE.values()) {
            // EPISODE_SEEN is skipped, since none of the three taps writes to it.
            if (list != FavoriteManager.FAVORITE_MASTER_TYPE.EPISODE_SEEN) {
                assertTrue(list.name(), FavoriteManager.getInstance().exists("900001", list, FavoriteManager.FAVORITE_TYPE.MOVIE));
            }
        }
        for (String collection : Arrays.asList("favorite", "watch_later", "library")) {
            // Each list's document, keyed by uid, _MOVIE_ and the TMDB id, holds the film's title.
            assertEquals(collection, "The Last Harbour", doc(collection, uid + "_MOVIE_900001").get("title"));
        }

        navigate(R.id.nav_series);
        runUntil(() -> count() == 2);
        // For a series the library button opens the season picker instead of saving, so nothing is
        // in the library yet.
        tap(feed().getChildAt(0), R.id.add_library);
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("AddSeasonsToLibraryDialogFragment"));
        assertFalse(FavoriteManager.getInstance().exists("66732", FavoriteManager.FAVORITE_MASTER_TYPE.LIBRARY));
    }

    @Test
    public void filterSheetAppliesARangeAGenreAndTheSortToTheFeed() throws Exception {
        open(R.id.nav_movies);
        runUntil(() -> count() == 4);
        View sheet = openFilter();
        sheet.findViewById(R.id.range_seek).performClick();
        idle();
        // The range bar is touched after range_seek has been clicked.
        View range = sheet.findViewById(R.id.range);
        long now = SystemClock.uptimeMillis();
        // The finger puts the range's first thumb at the left end: 1950.
        range.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 10, 0));
        range.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 10, 0));
        // The score choice sorts by vote_average.desc, as the last assertion shows.
        sheet.findViewById(R.id.score).performClick();
        ((ViewPager) sheet.findViewById(R.id.vp_types)).setCurrentItem(1);
        idle();
        RecyclerView genres = sheet.findViewById(R.id.list_genre);
        // Position 7 of the list is the genre with id 18, as asserted below.
        genres.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.root).performClick();
        idle();
        sheet.findViewById(R.id.filter).performClick();
        // These parameters give three results.
        runUntil(() -> count() == 3);

        // Drama from 1950 on, best rated first: the stand-in's answer to those parameters.
        assertEquals(Arrays.asList("The Dark Knight", "Forrest Gump", "Fight Club"), titles());
        FiltersManager filters = FiltersManager.getInstance();
        // A true argument reads the movie feed's filters and false the series feed's. The upper
        // bound stays at the current year because only the first thumb moved.
        assertEquals("1950", filters.getPrimaryReleaseDateGte(true));
        assertEquals(String.valueOf(DateHelper.getCurrentYear()), filters.getPrimaryReleaseDateLte(true));
        assertEquals(18, filters.getWithGenres(true).getId());
        assertEquals("vote_average.desc", filters.getSortBy(true));
    }

    @Test
    public void applyingTheSheetWithoutTouchingTheBarKeepsTheSeriesRange() throws Exception {
        open(R.id.nav_series);
        runUntil(() -> count() == 2);
        openFilter().findViewById(R.id.filter).performClick();
        // Applying the sheet untouched keeps the series default lower bound of the current year
        // minus ten.
        assertEquals(String.valueOf(DateHelper.getCurrentYear() - 10), FiltersManager.getInstance().getPrimaryReleaseDateGte(false));
        runUntil(() -> count() == 2);
    }

    @Test
    public void themesRefreshStaleListsAndShowThemAsRailsWhoseItemsOpenTheDetailScreen() throws Exception {
        // A theme whose TMDB list is gone: TMDB answers 404 and the theme is left out.
        Map<String, Object> gone = new HashMap<>();
        gone.put("id", 9999);
        gone.put("name", "Gone list");
        gone.put("type", "MOVIES");
        gone.put("position", 2);
        // A timeStamp of 0 marks the list as stale, so the app asks TMDB for it again and gets a
        // 404.
        gone.put("timeStamp", 0);
        FirebaseFirestore.getInstance().collection("tmdb_lists_en").document("theme_9999").set(gone);
        open(R.id.nav_themes);
        // Child 1 of the switcher is the loaded content.
        runUntil(() -> switcher().getDisplayedChild() == 1);

        Map<String, Object> theme = doc("tmdb_lists_en", "theme_1001");
        // The stale theme_1001 was refreshed: its three films were written back with a timestamp
        // above 0.
        assertEquals(3, ((List<?>) theme.get("movies")).size());
        assertTrue(((Number) theme.get("timeStamp")).longValue() > 0);
        RecyclerView rails = activity.findViewById(R.id.recyclerView);
        // The first rail row starts with the theme's name, the first TextView found in it.
        assertEquals("Mind-bending", ((TextView) findFirst(rails.getChildAt(0), TextView.class)).getText().toString());
        assertEquals(4, rails.getAdapter().getItemCount());
        // The most popular title of the first rail comes first.
        ((RecyclerView) rails.getChildAt(1)).getChildAt(0).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(66732, ((Movie) detail.getSerializableExtra(MediaDetailActivity.EXTRA_MOVIE_ITEM)).getTmdbId());
    }

    @Test
    public void firstFeedShowsTheTutorialAndTheSwipeHintOnceNextWalksTheTargetsAndBackClosesIt() throws Exception {
        open(R.id.nav_movies);
        // Waits both for the four cards and for the tutorial overlay.
        runUntil(() -> count() == 4 && overlayTitle() != null);
        // Only the first card starts with its swipe buttons revealed.
        assertTrue(isOpen(feed().getChildAt(0)));
        assertFalse(isOpen(feed().getChildAt(1)));
        List<String> seen = new ArrayList<>();
        // Three clicks on next walk from the search target to the library target. Each waits until
        // the title has changed before reading it.
        for (int i = 0; i < 3; i++) {
            seen.add(overlayTitle());
            findLast(activity.getWindow().getDecorView(), R.id.next_target).performClick();
            runUntil(() -> !seen.get(seen.size() - 1).equals(overlayTitle()));
        }
        seen.add(overlayTitle());
        assertEquals(Arrays.asList(activity.getString(R.string.ftu_title_search), activity.getString(R.string.ftu_title_fav),
                activity.getString(R.string.ftu_title_watch_later), activity.getString(R.string.ftu_title_library)), seen);
        // Back closes the tutorial, and the FTU_SHOWN flag is stored.
        activity.onBackPressed();
        runUntil(() -> overlayTitle() == null);
        assertTrue(SharedManager.getInstance().getSharedPref().getBoolean("FTU_SHOWN", false));

        // With the flag set, the next feed shows neither the overlay nor the open card.
        navigate(R.id.nav_series);
        runUntil(() -> count() == 2);
        idle();
        assertNull(overlayTitle());
        assertFalse(isOpen(feed().getChildAt(0)));
    }

    private void open(int menuId) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        navigate(menuId);
    }

    private void navigate(int menuId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(menuId, 0);
        idle();
    }

    private View openFilter() {
        activity.findViewById(R.id.main_fab).performClick();
        idle();
        // The filter sheet is a DialogFragment, so its views live in its dialog's window, not in
        // the activity's.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FilterFragment) {
                return ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
            }
        }
        throw new AssertionError("no filter sheet");
    }

    private MainFragment feedFragment() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainFragment) {
                return (MainFragment) fragment;
            }
        }
        return null;
    }

    private com.dravilor.widget.PaginatedRecyclerView feed() {
        // The cast to the widget type gives access to getPagination.
        return (com.dravilor.widget.PaginatedRecyclerView) feedFragment().getView().findViewById(R.id.recyclerView);
    }

    private int count() {
        // Returns -1 until both the fragment and its adapter exist.
        return feedFragment() == null || feedFragment().mMovieAdapter == null ? -1 : feedFragment().mMovieAdapter.getItemCount();
    }

    private ViewAnimator switcher() {
        return activity.findViewById(R.id.switcher);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < feed().getChildCount(); i++) {
            titles.add(text(feed().getChildAt(i), R.id.title));
        }
        return titles;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A tap on a card's swipe button, which lands on its placeholder. */
    private static void tap(View card, int button) {
        // The button's click listener sits on its placeholder child, so the tap goes there.
        card.findViewById(button).findViewById(R.id.placeholder).performClick();
    }

    /**
     * Whether the card's buttons show, once its image has loaded or failed (the buttons wait for
     * it); the card is drawn so that its slide runs to the end.
     */
    private static boolean isOpen(View card) throws InterruptedException {
        // The swipe layout becomes visible only after the image settles. The idle and the draw
        // then let the slide animation run to its end.
        runUntil(() -> card.findViewById(R.id.layout_swipe).getVisibility() == View.VISIBLE);
        idle();
        card.draw(new Canvas(Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888)));
        ViewGroup reveal = card.findViewById(R.id.reveal_layout);
        // Child 1 of the reveal layout has moved off 0 once the card has slid open.
        return reveal.getChildAt(1).getLeft() != 0;
    }

    private String overlayTitle() {
        View next = findLast(activity.getWindow().getDecorView(), R.id.next_target);
        // The overlay's title sits in the grandparent of the next button.
        return next == null ? null : text((View) next.getParent().getParent(), R.id.title);
    }

    private static View findLast(View root, int id) {
        // Later matches replace earlier ones, so the result is the last shown match in depth-first
        // child order.
        View found = root.getId() == id && root.isShown() ? root : null;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View inChild = findLast(((ViewGroup) root).getChildAt(i), id);
                found = inChild != null ? inChild : found;
            }
        }
        return found;
    }

    /**
     * Depth-first search that returns the first view of the given type, starting with root itself.
     */
    private static View findFirst(View root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findFirst(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void idle() {
        // idleFor advances the looper's clock by 100 ms and runs every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
