/*
 * Exercises the media detail screen under Robolectric. start builds MediaDetailActivity from the
 * intent that MediaDetailActivity.startActivity records on the application. open also waits for
 * rows and attaches Rows to the adapter. Tests then tap the header buttons, tabs, season picker
 * and rows, and check texts, started intents, analytics events, toasts and what FavoriteManager or
 * Firestore holds. The positions used assume the header at 0, the tab bar at 1 and the selected
 * tab's rows from 2. whileTmdbRefuses points the API URL property at a path with no answers for
 * one block and restores it in finally, so later steps reach the stub server again.
 */
package com.dorlevio.unfilmpourcesoir.fragment.details;

import static com.dorlevio.unfilmpourcesoir.manager.FavoriteManager.FAVORITE_MASTER_TYPE.EPISODE_SEEN;
import static com.dorlevio.unfilmpourcesoir.manager.FavoriteManager.FAVORITE_MASTER_TYPE.FAVORITE;
import static com.dorlevio.unfilmpourcesoir.manager.FavoriteManager.FAVORITE_MASTER_TYPE.LIBRARY;
import static com.dorlevio.unfilmpourcesoir.manager.FavoriteManager.FAVORITE_MASTER_TYPE.WATCH_LATER;
import static com.dorlevio.unfilmpourcesoir.manager.FavoriteManager.FAVORITE_TYPE.ACTOR;
import static com.dorlevio.unfilmpourcesoir.manager.FavoriteManager.FAVORITE_TYPE.SERIE;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorlevio.unfilmpourcesoir.AppTestRunner;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.TestUi;
import com.dorlevio.unfilmpourcesoir.activity.ActorActivity;
import com.dorlevio.unfilmpourcesoir.activity.MediaDetailActivity;
import com.dorlevio.unfilmpourcesoir.activity.YoutubeActivity;
import com.dorlevio.unfilmpourcesoir.fragment.details.viewHolders.ActorsViewHolder;
import com.dorlevio.unfilmpourcesoir.fragment.details.viewHolders.MoviesViewHolder;
import com.dorlevio.unfilmpourcesoir.fragment.details.viewHolders.SeasonViewHolder;
import com.dorlevio.unfilmpourcesoir.fragment.details.viewHolders.TrailerViewHolder;
import com.dorlevio.unfilmpourcesoir.manager.FavoriteManager;
import com.dorlevio.unfilmpourcesoir.manager.FirebaseTestSupport;
import com.dorlevio.unfilmpourcesoir.model.Cast;
import com.dorlevio.unfilmpourcesoir.model.Movie;
import com.dorlevio.unfilmpourcesoir.model.SeasonsFirebase;
import com.dorlevio.unfilmpourcesoir.model.Video;
import com.dorlevio.unfilmpourcesoir.retrofit.RetrofitManager;
import com.dorlevio.unfilmpourcesoir.widget.MyShineButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

/**
 * The detail screen as a user reaches it: a card calls MediaDetailActivity.startActivity, the page
 * loads from the TMDB stand-in, and the user taps its header, tabs and rows. Every page checks the
 * adapter's change notices against its rows (see Rows).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class MediaDetailsFragmentTest {

    /**
     * The account that tests touching favourites or seen episodes sign in with through
     * FirebaseTestSupport.
     */
    private static final String USER = "viewer@example.org";

    /**
     * Kept so a test can pause and resume the screen and check that the rows survive.
     */
    private ActivityController<MediaDetailActivity> controller;
    private MediaDetailActivity detail;
    /**
     * Reassigned by each start, so a second open in the same test reads the new page and not the
     * old one.
     */
    private RecyclerView list;
    /**
     * Stays null until open runs or a test builds it itself after a reload, so check is only valid
     * after one of those.
     */
    private Rows rows;

    /**
     * Keeps the row count that the adapter's notices tell the list, and fails on a notice about
     * rows that are not there.
     */
    private static class Rows extends RecyclerView.AdapterDataObserver {
        private final RecyclerView.Adapter<?> adapter;
        /**
         * Starts at the adapter's size when the observer is registered, then moves only with
         * insert and remove notices.
         */
        private int count;

        Rows(RecyclerView.Adapter<?> adapter) {
            this.adapter = adapter;
            count = adapter.getItemCount();
            adapter.registerAdapterDataObserver(this);
        }

        @Override
        public void onItemRangeChanged(int start, int n) {
            // A change must stay inside the known rows. For example, with count 3, changing rows
            // 2+2 fails because 4 > 3.
            assertTrue("rows " + start + "+" + n + " changed of " + count, start + n <= count);
        }

        @Override
        public void onItemRangeInserted(int start, int n) {
            // An insert may start at count, which appends (start 3 with count 3 passes), but never
            // past it.
            assertTrue(start <= count);
            count += n;
        }

        @Override
        public void onItemRangeRemoved(int start, int n) {
            // A removal must cover rows that exist, and then shrinks count by n.
            assertTrue("rows " + start + "+" + n + " removed of " + count, start + n <= count);
            count -= n;
        }

        /**
         * onChanged is not overridden, so a full notifyDataSetChanged leaves count unchanged. A
         * resize announced only that way makes this check fail.
         */
        void check(int expected) {
            assertEquals(expected, adapter.getItemCount());
            assertEquals(expected, count);
        }
    }

    /** Opens the page as a home card does; the rows come later. */
    private void start(int id, String title, boolean series) throws Exception {
        // Called on every start, including the second and third opens within one test.
        StubServer.start();
        // Only the id, title and backdrop are set, as a home card would pass them. Genres, tabs
        // and scores must come from the server.
        Movie movie = new Movie(series);
        movie.setTmdbId(id);
        movie.setTitle(title);
        movie.setBackdropPath("/" + id + "_backdrop.jpg");
        // A throwaway plain activity stands as the caller. The intent it starts is recorded on the
        // application shadow, where nextStarted reads it.
        MediaDetailActivity.startActivity(Robolectric.buildActivity(Activity.class).setup().get(), movie);
        controller = Robolectric.buildActivity(MediaDetailActivity.class, nextStarted()).setup();
        detail = controller.get();
        list = detail.findViewById(R.id.recyclerView);
    }

    /** Opens the page and waits for its rows, whose change notices Rows checks from then on. */
    private void open(int id, String title, boolean series) throws Exception {
        start(id, title, series);
        // More than two children means the header, the tab bar and at least one tab row are laid
        // out.
        TestUi.runUntil(() -> list.getAdapter() != null && list.getChildCount() > 2, 10);
        // Registered only after the first fill, so count begins at the loaded size and the notices
        // of the initial load are not checked.
        rows = new Rows(list.getAdapter());
    }

    private MediaDetailsFragment fragment() {
        return (MediaDetailsFragment) detail.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static Intent nextStarted() {
        // Read from the application shadow because intents are started from different activities.
        // Each call consumes one intent, so every tap is paired with one read.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void idle() {
        // Lets 200 ms of main-looper time pass so posted work and short animations finish after a
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private RecyclerView.ViewHolder holder(int position) {
        return list.findViewHolderForAdapterPosition(position);
    }

    private View view(int position, int id) {
        return holder(position).itemView.findViewById(id);
    }

    private String text(int position, int id) {
        return ((TextView) view(position, id)).getText().toString();
    }

    /** Taps a heart, clock, folder or seen button where the user does: on its placeholder. */
    private void press(int position, int id) {
        // The click goes to the inner placeholder view, not to the MyShineButton, matching where a
        // user's tap lands.
        view(position, id).findViewById(R.id.placeholder).performClick();
        idle();
    }

    private boolean checked(int position, int id) {
        return ((MyShineButton) view(position, id)).isChecked();
    }

    private TabLayout tabRow() {
        // The tab bar that scrolls with the list is the row at position 1.
        return (TabLayout) view(1, R.id.tab_layout);
    }

    private static List<String> labels(TabLayout tabs) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            labels.add(tabs.getTabAt(i).getText().toString());
        }
        return labels;
    }

    /** Taps the tab in the given tab bar and waits for the first row of its kind. */
    private void tapTab(TabLayout tabs, String label, Class<?> firstRow) {
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(labels(tabs).indexOf(label)).performClick();
        // Position 2 is the first row under the tab bar, so a holder of the expected class there
        // means the new tab's rows are bound.
        TestUi.runUntil(() -> firstRow.isInstance(holder(2)), 10);
    }

    /** Picks the season in the season selector and waits for its first episode. */
    private void chooseSeason(int index, String firstEpisode) {
        // In the Seasons tab the selector sits in row 2 and the episodes start at row 3.
        view(2, R.id.season_selector).performClick();
        idle();
        // The season list dialog is looked up in the detail fragment's child fragment manager
        // under the tag "BioDialogFragment", not in the activity's.
        RecyclerView seasons = ((DialogFragment) fragment().getChildFragmentManager().findFragmentByTag("BioDialogFragment")).getView().findViewById(R.id.recyclerView);
        seasons.findViewHolderForAdapterPosition(index).itemView.performClick();
        // index is zero-based: chooseSeason(1, ...) picks the second season and waits until its
        // first episode title shows at row 3.
        TestUi.runUntil(() -> firstEpisode.equals(text(3, R.id.title)), 5);
    }

    /** Runs the steps while every TMDB request is answered 404, then points the client back. */
    private static void whileTmdbRefuses(ThrowingRunnable steps) throws Throwable {
        String url = StubServer.start();
        // The extra "missing/" path segment makes every request miss on the stub server.
        System.setProperty(RetrofitManager.API_URL_SETTING, url + "missing/");
        try {
            steps.run();
        } finally {
            // Restored in finally so that a failing step cannot leave later tests pointed at the
            // missing path.
            System.setProperty(RetrofitManager.API_URL_SETTING, url);
        }
    }

    private DialogFragment dialog(String tag) {
        // Dialogs opened by the page are looked up in the activity's fragment manager; this
        // returns null once the dialog has been dismissed.
        return (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static Bundle event(String name) {
        // Returns the first logged event with that name, not the newest, or null if there is none.
        for (Pair<String, Bundle> event : FirebaseAnalytics.getLoggedEvents()) {
            if (event.first.equals(name)) {
                return event.second;
            }
        }
        return null;
    }

    private static String counter() {
        // Reads the page counter, such as "1/3", from the most recently shown dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.page)).getText().toString();
    }

    @Test
    public void moviePageShowsItsHeaderAndTabsFromTmdb() throws Exception {
        open(550, "Fight Club", false);

        assertEquals("Fight Club", text(0, R.id.title));
        assertEquals("Drama", text(0, R.id.genre_1));
        assertEquals("Thriller", text(0, R.id.genre_2));
        assertEquals(asList("Infos", "Cast", "Trailers", "Similar movies"), labels(tabRow()));
        // In the Infos tab the duration row is at position 2.
        assertEquals("2h19", text(2, R.id.duration));
        assertTrue(text(0, R.id.description).startsWith("An insomniac office worker"));
        // The VIEW_ITEM event carries the TMDB id as a string.
        assertEquals("550", event(FirebaseAnalytics.Event.VIEW_ITEM).getString(FirebaseAnalytics.Param.ITEM_ID));
    }

    @Test
    public void seriesPageShowsSeasonsCachedForAWeekAndRecommendedSeries() throws Exception {
        open(1396, "Breaking Bad", true);
        // A series gets an extra "Seasons" tab, and its recommendations tab is labelled for
        // series.
        assertEquals(asList("Infos", "Seasons", "Cast", "Trailers", "Similar series"), labels(tabRow()));
        tapTab(tabRow(), "Seasons", SeasonViewHolder.class);
        assertEquals("Pilot", text(3, R.id.title));

        // After the first load, the Firestore document in series_seasons keyed by the TMDB id
        // holds the seasons.
        DocumentReference cache = FirebaseFirestore.getInstance().collection("series_seasons").document("1396");
        SeasonsFirebase seasons = cache.get().getResult().toObject(SeasonsFirebase.class);
        assertEquals(2, seasons.getSeasons().size());
        // The episode name is edited in the cache so that a page reading the cache can be told
        // apart from one reading the server.
        seasons.getSeasons().get(0).getEpisodes().get(0).setName("Pilot from the cache");
        cache.set(seasons);
        open(1396, "Breaking Bad", true);
        tapTab(tabRow(), "Seasons", SeasonViewHolder.class);
        assertEquals("Pilot from the cache", text(3, R.id.title));

        // Moves the stored timestamp back 8 × 24 × 3600 = 691200, taken here as eight days in
        // seconds. The cache is then past a week old, so the reopened page must show the server's
        // "Pilot" again.
        seasons.setTimeStamp(seasons.getTimeStamp() - 8 * 24 * 3600);
        cache.set(seasons);
        open(1396, "Breaking Bad", true);
        tapTab(tabRow(), "Seasons", SeasonViewHolder.class);
        assertEquals("Pilot", text(3, R.id.title));

        tapTab(tabRow(), "Similar series", MoviesViewHolder.class);
        view(2, R.id.root).performClick();
        Intent recommended = nextStarted();
        // The default is true, so a missing extra would fail the check rather than pass it.
        assertFalse(recommended.getBooleanExtra(MediaDetailActivity.EXTRA_IS_MOVIE, true));
        assertTrue(((Movie) recommended.getSerializableExtra(MediaDetailActivity.EXTRA_MOVIE_ITEM)).isSeries());
    }

    @Test
    @Config(qualifiers = "fr-w360dp-h800dp")
    public void scoresOfTmdbImdbAndAllocineOnAFrenchDeviceAreCached() throws Exception {
        open(550, "Fight Club", false);
        // The IMDb and Allocine scores arrive after the page itself, so the test waits until both
        // views are shown.
        TestUi.runUntil(() -> view(2, R.id.score_allocine).isShown() && view(2, R.id.score_imdb).isShown(), 10);
        // The French qualifier makes the scores use a decimal comma, as in "8,4".
        assertEquals("8,4", text(2, R.id.score_tmdb));
        assertEquals("8,8", text(2, R.id.score_imdb));
        assertEquals("8,6", text(2, R.id.score_allocine));
        // The looked-up IMDb id and the Allocine rating count are stored in the movie_id document
        // keyed by the TMDB id.
        assertEquals("tt0137523", FirebaseTestSupport.doc("movie_id", "550").get("imdbId"));
        assertEquals(42800, ((Number) FirebaseTestSupport.doc("movie_id", "550").get("allocineRatingCount")).intValue());
        // Scores loaded again from the cache refresh only the rows of the info tab.
        fragment().loadScore();
        idle();
        rows.check(3);

        // The merge changes only imdbScore and keeps the other fields. On reopen, IMDb must come
        // from the cache as 7,5 while Allocine stays at 8,6.
        FirebaseFirestore.getInstance().collection("movie_id").document("550").set(Collections.singletonMap("imdbScore", 7.5), SetOptions.merge());
        open(550, "Fight Club", false);
        TestUi.runUntil(() -> "7,5".equals(text(2, R.id.score_imdb)), 10);
        assertEquals("8,6", text(2, R.id.score_allocine));
    }

    @Test
    @Config(qualifiers = "w360dp-h400dp")
    public void tabsSwitchFromTheListAndFromTheStuckTabsWithConsistentRows() throws Exception {
        open(1399, "Game of Thrones", true);
        tapTab(tabRow(), "Seasons", SeasonViewHolder.class);
        // Counts are the header and tab bar plus that tab's rows: five for Seasons here, three for
        // Cast and for Trailers.
        rows.check(5);
        tapTab(tabRow(), "Cast", ActorsViewHolder.class);
        rows.check(3);
        tapTab(tabRow(), "Seasons", SeasonViewHolder.class);
        rows.check(5);

        View stuck = detail.findViewById(R.id.tabs);
        // The stuck tab bar lives outside the list and stays INVISIBLE while the list's own tab
        // bar can be seen.
        assertEquals(View.INVISIBLE, stuck.getVisibility());
        list.scrollBy(0, 2000);
        idle();
        // In this test the stuck bar only turns VISIBLE after the list is drawn once into an
        // offscreen bitmap.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(View.VISIBLE, stuck.getVisibility());
        tapTab(stuck.findViewById(R.id.tab_layout), "Trailers", TrailerViewHolder.class);
        rows.check(3);
        // Tapping the stuck bar must also select the same tab, Trailers at index 3, in the list's
        // own tab bar.
        assertEquals(3, tabRow().getSelectedTabPosition());

        controller.pause().resume();
        idle();
        rows.check(3);
    }

    @Test
    public void episodesAndSeasonsAreMarkedSeenWithinTheFreeLimitOfThreeSeries() throws Exception {
        FirebaseTestSupport.signIn(USER);
        // With three other series already holding seen episodes, the free limit in the test's name
        // is full before Game of Thrones is marked.
        for (int other : new int[]{1396, 66732, 1}) {
            // Episodes are stored as "season_episode" with 1-based numbers. For example, the first
            // episode of the second season is "2_1".
            FavoriteManager.getInstance().addWithEpisodes(other, EPISODE_SEEN, SERIE, "", "", "Other", "", new ArrayList<>(singletonList("1_1")));
        }
        open(1399, "Game of Thrones", true);
        tapTab(tabRow(), "Seasons", SeasonViewHolder.class);
        chooseSeason(1, "The North Remembers");
        assertEquals("Season 2 (2 episodes)", text(2, R.id.season_selector_text));

        press(3, R.id.seen);
        // Over the limit, nothing is stored for 1399 and the DialogInfo dialog is shown instead.
        assertNull(FavoriteManager.getInstance().getItem(EPISODE_SEEN, "1399"));
        assertTrue(dialog("DialogInfo").isVisible());

        // Removing series 1 frees one slot, so the same tap now succeeds.
        FavoriteManager.getInstance().remove(1, EPISODE_SEEN, SERIE);
        press(3, R.id.seen);
        assertEquals(singletonList("2_1"), FavoriteManager.getInstance().getItem(EPISODE_SEEN, "1399").getEpisodes());
        assertEquals("Game of Thrones", FavoriteManager.getInstance().getItem(EPISODE_SEEN, "1399").getTitle());
        // The seen button in row 2 marks the whole chosen season, adding "2_2" next to "2_1".
        // Progress is then 2 of 6 episodes, and 2 × 100 / 6 shows as 33%.
        press(2, R.id.seen);
        assertEquals(asList("2_1", "2_2"), FavoriteManager.getInstance().getItem(EPISODE_SEEN, "1399").getEpisodes());
        assertTrue(text(2, R.id.seasons_progress_text).endsWith(" 2/6 (33%)"));
        assertTrue(checked(2, R.id.seen));
        // Tapping a seen episode again removes only that episode, leaving "2_2".
        press(3, R.id.seen);
        assertEquals(singletonList("2_2"), FavoriteManager.getInstance().getItem(EPISODE_SEEN, "1399").getEpisodes());
        assertFalse(checked(3, R.id.seen));
    }

    @Test
    public void seenChecksFollowTheStoredEpisodesOfTheChosenSeason() throws Exception {
        FirebaseTestSupport.signIn(USER);
        FavoriteManager.getInstance().addWithEpisodes(1399, EPISODE_SEEN, SERIE, "", "", "Game of Thrones", "", new ArrayList<>(asList("1_1", "1_2", "2_2")));
        open(1399, "Game of Thrones", true);
        tapTab(tabRow(), "Seasons", SeasonViewHolder.class);
        // Three stored episodes out of six give 3/6 (50%). Season 1's two episodes plus its season
        // row are all checked.
        assertTrue(text(2, R.id.seasons_progress_text).endsWith(" 3/6 (50%)"));
        assertTrue(checked(2, R.id.seen) && checked(3, R.id.seen) && checked(4, R.id.seen));

        chooseSeason(1, "The North Remembers");
        // In season 2 only "2_2" is stored, so the season row and episode 1 are unchecked and
        // episode 2 is checked.
        assertFalse(checked(2, R.id.seen));
        assertFalse(checked(3, R.id.seen));
        assertTrue(checked(4, R.id.seen));
    }

    @Test
    public void headerAddsTheSeriesToFavouritesWatchLaterAndTheLibraryWithChosenSeasons() throws Exception {
        FirebaseTestSupport.signIn(USER);
        open(1396, "Breaking Bad", true);
        press(0, R.id.like);
        press(0, R.id.watch_later);
        assertTrue(FavoriteManager.getInstance().exists("1396", FAVORITE, SERIE));
        assertTrue(FavoriteManager.getInstance().exists("1396", WATCH_LATER, SERIE));

        press(0, R.id.add_library);
        View library = dialog("AddSeasonsToLibraryDialogFragment").getView();
        RecyclerView seasons = library.findViewById(R.id.recyclerView);
        TestUi.runUntil(() -> seasons.getChildCount() == 3, 5);
        seasons.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.root_layout).performClick();
        library.findViewById(R.id.save).performClick();
        TestUi.runUntil(() -> checked(0, R.id.add_library), 5);
        assertEquals(asList(1, 2), FavoriteManager.getInstance().getItem(LIBRARY, "1396").getSeasons());
    }

    @Test
    public void libraryDialogTellsOfAFailedLoadAndKeepsTheSeasonsAfterAFailedSave() throws Throwable {
        FirebaseTestSupport.signIn(USER);
        open(1396, "Breaking Bad", true);
        whileTmdbRefuses(() -> {
            press(0, R.id.add_library);
            TestUi.runUntil(() -> dialog("AddSeasonsToLibraryDialogFragment") == null, 5);
        });
        assertEquals(detail.getString(R.string.error_generic), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        press(0, R.id.add_library);
        View library = dialog("AddSeasonsToLibraryDialogFragment").getView();
        RecyclerView seasons = library.findViewById(R.id.recyclerView);
        TestUi.runUntil(() -> seasons.getChildCount() == 3, 5);
        seasons.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.root_layout).performClick();
        FirebaseAuth.getInstance().signOut();
        library.findViewById(R.id.save).performClick();
        TestUi.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5);
        assertEquals(detail.getString(R.string.error_generic), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewAnimator) library.findViewById(R.id.switcher)).getDisplayedChild());
        assertTrue(dialog("AddSeasonsToLibraryDialogFragment").isAdded());
    }

    @Test
    public void rowsReboundWithoutTextsOrEpisodesShowNothingStale() throws Exception {
        FirebaseTestSupport.signIn(USER);
        FavoriteManager.getInstance().addWithEpisodes(1399, EPISODE_SEEN, SERIE, "", "", "Game of Thrones", "", new ArrayList<>(singletonList("1_1")));
        open(1399, "Game of Thrones", true);
        tapTab(tabRow(), "Seasons", SeasonViewHolder.class);
        // With the episode total forced to 0 and one episode seen, rebinding must show "1/0 (0%)"
        // rather than the earlier figures.
        fragment().mMovie.setNumberOfEpisodes(0);
        ((SeasonViewHolder) holder(2)).bindViewHolder(fragment().mMovie, 2);
        assertTrue(text(2, R.id.seasons_progress_text).endsWith(" 1/0 (0%)"));

        // Its cast has a null name and role and its recommendation has no title, so rebinding with
        // it must clear the texts the rows showed before.
        Movie other = new Movie(true);
        other.setCasts(singletonList(new Cast(1, null, null)));
        other.setRecommendations(singletonList(new Movie(true)));
        tapTab(tabRow(), "Cast", ActorsViewHolder.class);
        ((ActorsViewHolder) holder(2)).bindViewHolder(other, 0);
        assertEquals("", text(2, R.id.name) + text(2, R.id.role));
        tapTab(tabRow(), "Similar series", MoviesViewHolder.class);
        ((MoviesViewHolder) holder(2)).bindViewHolder(other, 0);
        assertEquals("", text(2, R.id.title));
    }

    @Test
    public void seasonSelectorRowReboundAsTheCurrentSeasonPicksNoOther() {
        List<Integer> picked = new ArrayList<>();
        // Two labels with index 0 as the current season.
        SeasonSelectorAdapter adapter = new SeasonSelectorAdapter(asList("Season 1", "Season 2"), 0);
        adapter.setListener(picked::add);
        SeasonSelectorAdapter.MyHolder row = adapter.onCreateViewHolder(new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)), 0);
        adapter.onBindViewHolder(row, 1);
        // The holder is first bound as season 2, then rebound as the current season. A tap after
        // that must not report any pick.
        adapter.onBindViewHolder(row, 0);
        row.season.performClick();
        assertEquals(Collections.emptyList(), picked);
    }

    @Test
    public void castRowOpensTheActorPageAndItsHeartAddsTheActor() throws Throwable {
        FirebaseTestSupport.signIn(USER);
        open(27205, "Inception", false);
        tapTab(tabRow(), "Cast", ActorsViewHolder.class);
        view(2, R.id.root).performClick();
        assertEquals(ActorActivity.class.getName(), nextStarted().getComponent().getClassName());

        whileTmdbRefuses(() -> {
            // While requests fail, liking the actor cannot fetch its details: a generic error
            // toast shows, the heart stays unchecked and nothing is stored under "6193".
            press(2, R.id.like);
            TestUi.runUntil(() -> detail.getString(R.string.error_generic).equals(ShadowToast.getTextOfLatestToast()), 5);
        });
        assertFalse(checked(2, R.id.like));
        assertNull(FavoriteManager.getInstance().getItem(FAVORITE, "6193"));
        press(2, R.id.like);
        TestUi.runUntil(() -> FavoriteManager.getInstance().getItem(FAVORITE, "6193") != null, 5);
        assertEquals("Leonardo DiCaprio", FavoriteManager.getInstance().getItem(FAVORITE, "6193").getTitle());
        // Once requests succeed, the favourite stored under "6193" gets its title and date from
        // the fetched actor details.
        assertEquals("1974-11-11", FavoriteManager.getInstance().getItem(FAVORITE, "6193").getReleaseDate());
    }

    @Test
    public void bannerPosterAndEpisodeStillOpenTheImageViewerWithItsCounter() throws Exception {
        open(1399, "Game of Thrones", true);
        // Waits for the page to finish loading so the banner already knows its images.
        TestUi.runUntil(() -> fragment().mIsLoaded, 5);
        detail.findViewById(R.id.banner).performClick();
        // The banner opens the viewer at the first of three images. Moving the pager to index 2
        // shows "3/3", so the counter is 1-based.
        assertEquals("1/3", counter());
        ViewGroup viewer = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((ViewPager) viewer.getChildAt(0)).setCurrentItem(2);
        assertEquals("3/3", counter());

        view(0, R.id.poster).performClick();
        assertEquals("1/3", counter());
        tapTab(tabRow(), "Seasons", SeasonViewHolder.class);
        // An episode's still image opens the viewer with a single page.
        view(3, R.id.image).performClick();
        assertEquals("1/1", counter());
    }

    @Test
    public void trailerTapOpensYoutubeForTheVideoAndIsTracked() throws Exception {
        open(27205, "Inception", false);
        tapTab(tabRow(), "Trailers", TrailerViewHolder.class);
        view(3, R.id.root).performClick();
        Intent youtube = nextStarted();
        assertEquals(YoutubeActivity.class.getName(), youtube.getComponent().getClassName());
        Video video = (Video) youtube.getSerializableExtra("EXTRA_VIDEO");
        // The tapped row's title must match the name of the Video passed in EXTRA_VIDEO, and the
        // VIEW_YOUTUBE event must carry that same name.
        assertEquals(text(3, R.id.title), video.getName());
        assertEquals(video.getName(), event("VIEW_YOUTUBE").getString(FirebaseAnalytics.Param.ITEM_NAME));
        // Builds the player from the started intent and reads its WebView's last URL, checking
        // that the embed URL is built from the video key.
        WebView player = (WebView) ((ViewGroup) Robolectric.buildActivity(YoutubeActivity.class, youtube).setup().get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.youtube.com/embed/" + video.getKey(), shadowOf(player).getLastLoadedUrl());
    }

    @Test
    public void amazonLinkOpensTheAffiliateSearchForTheTitle() throws Exception {
        open(550, "Fight Club", false);
        view(2, R.id.go_to_amazon_en).performClick();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The space in the search is percent-encoded in the URL.
        assertEquals("https://www.amazon.com/s?k=Fight%20Club%20movie", browser.getData().toString());
        assertEquals("Fight Club", event("GO_TO_AMAZON").getString(FirebaseAnalytics.Param.ITEM_NAME));
        fragment().mMovie.setTitle("Fast & Furious #9?");
        view(2, R.id.go_to_amazon_en).performClick();
        // A title with "&", "#" and "?" must decode from the k parameter unchanged, so those
        // characters are escaped and do not split the URL.
        assertEquals("Fast & Furious #9? movie", nextStarted().getData().getQueryParameter("k"));
    }

    @Test
    public void seriesPageRetriesAfterAnHttpErrorAndRefreshesItsRowsAfterSignIn() throws Throwable {
        FirebaseTestSupport.signIn(USER);
        // The actor favourite is stored remotely, then the user signs out and the local favourites
        // are cleared, so the page opens showing no favourite.
        FavoriteManager.getInstance().add(17419, FAVORITE, ACTOR, "", "", "Bryan Cranston", "1956-03-07");
        FirebaseAuth.getInstance().signOut();
        FavoriteManager.getInstance().clearAll();
        whileTmdbRefuses(() -> {
            // start is used instead of open because no rows arrive while requests fail; only the
            // reload button appears.
            start(1396, "Breaking Bad", true);
            View retry = detail.findViewById(R.id.reload);
            TestUi.runUntil(retry::isShown, 10);
        });
        detail.findViewById(R.id.reload).performClick();
        TestUi.runUntil(() -> list.getChildCount() > 2, 10);
        // Rows is attached only after the reload fills the list, since open was not used.
        rows = new Rows(list.getAdapter());
        tapTab(tabRow(), "Cast", ActorsViewHolder.class);
        assertFalse(checked(2, R.id.like));

        press(2, R.id.like);
        // A like while signed out shows DialogInfo, and its yes button starts sign-in for a
        // result.
        dialog("DialogInfo").getView().findViewById(R.id.yes).performClick();
        Intent signIn = shadowOf(detail).getNextStartedActivityForResult().intent;
        FirebaseTestSupport.signIn(USER);
        // Returning RESULT_OK after signing in must refresh the rows: the actor's heart turns
        // checked from the stored favourite, and the notices stay within three rows.
        shadowOf(detail).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        TestUi.runUntil(() -> checked(2, R.id.like), 10);
        rows.check(3);
    }
}
