/*
 * Drives ActorActivity against StubServer, relying on its answers for person ids 525, 17419, 287
 * and 424242. start launches the page through ActorActivity.startActivity, so the intent extras
 * are built just as the app builds them. open additionally waits until the pager's last page is in
 * place. page, titles, tabs and text then read the screen. The sort, filter and favourite steps go
 * through the SortManager, FiltersManager and FavoriteManager singletons, and the last test runs
 * PersonMoviesFragment alone in a plain host activity.
 */
package com.dorlevio.unfilmpourcesoir.fragment;

import static com.dorlevio.unfilmpourcesoir.TestUi.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorlevio.unfilmpourcesoir.AppTestRunner;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.activity.ActorActivity;
import com.dorlevio.unfilmpourcesoir.activity.MainActivity;
import com.dorlevio.unfilmpourcesoir.fragment.dialog.BioDialogFragment;
import com.dorlevio.unfilmpourcesoir.fragment.dialog.SortDialogFragment;
import com.dorlevio.unfilmpourcesoir.manager.FavoriteManager;
import com.dorlevio.unfilmpourcesoir.manager.FiltersManager;
import com.dorlevio.unfilmpourcesoir.manager.SortManager;
import com.dorlevio.unfilmpourcesoir.manager.FirebaseTestSupport;
import com.dorlevio.unfilmpourcesoir.model.Cast;
import com.dorlevio.unfilmpourcesoir.model.Movie;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ActorDetailsFragmentTest {

    @Before
    public void startServer() throws Exception {
        // Started before each test, so that the activities' requests get answers.
        StubServer.start();
    }

    /** Opens the page as the app does, from a cast row (isCast) or a director slot. */
    private static ActorActivity open(int id, String name, boolean isCast) {
        // Builds a Cast with no profile path. The director test relies on that when it expects the
        // avatar click to do nothing.
        return open(new Cast(id, name, null), isCast);
    }

    private static ActorActivity open(Cast cast, boolean isCast) {
        ActorActivity actor = start(cast, isCast).get();
        ViewPager pager = actor.findViewById(R.id.viewpager);
        // The adapter is set only once the person has loaded, so the test first waits for it. It
        // then waits for the grid on the last page, so every tab's page exists before the test
        // reads it.
        runUntil(() -> pager.getAdapter() != null && page(actor, pager.getAdapter().getCount() - 1) != null);
        return actor;
    }

    private static ActivityController<ActorActivity> start(Cast cast, boolean isCast) {
        // A plain activity serves as the launcher, and its next started intent carries the extras
        // that startActivity built.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActorActivity.startActivity(from, cast, isCast);
        return Robolectric.buildActivity(ActorActivity.class, shadowOf(from).getNextStartedActivity()).setup();
    }

    /** A page of the pager, which belongs to the actor screen's fragment. */
    private static RecyclerView page(FragmentActivity activity, int position) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>". The pager
        // belongs to the activity's first fragment, so its pages sit in that fragment's child
        // manager.
        Fragment page = activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
        // Returns null while the page is not created or its view is not yet inflated, so runUntil
        // can poll on it.
        return page == null || page.getView() == null ? null : page.getView().findViewById(R.id.recyclerView);
    }

    private static List<String> titles(RecyclerView grid) {
        // Waits until every adapter item is bound as a child, so the loop below reads each title.
        runUntil(() -> !grid.hasPendingAdapterUpdates() && grid.getChildCount() == grid.getAdapter().getItemCount());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // The holders are read by adapter position rather than child order, so the titles come
            // back in list order.
            titles.add(((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private static String text(Activity activity, int id) {
        // The text is trimmed before it is compared.
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    private static List<String> tabs(Activity activity) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            tabs.add(pager.getAdapter().getPageTitle(i).toString());
        }
        return tabs;
    }

    @Test
    public void directorPageShowsThePersonBiographyPhotoAndFilmography() {
        ActorActivity page = open(525, "Christopher Nolan", false);
        // The expected birth date, origin and count are StubServer's answers for person 525.
        assertEquals("30 July 1970", text(page, R.id.birth));
        assertEquals("UK", text(page, R.id.origin));
        assertEquals("2", text(page, R.id.movies_count));
        // Opened from a director slot (isCast false), the page has only a Directing tab, whose
        // label carries the count 2.
        assertEquals(Arrays.asList("Directing (2)"), tabs(page));
        // Opened from a director slot, the page starts on the first tab.
        assertEquals(0, ((ViewPager) page.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(Arrays.asList("Inception", "The Dark Knight"), titles(page(page, 0)));

        page.findViewById(R.id.bio).performClick();
        // The bio dialog is added to the screen fragment's child manager, not the activity's, so
        // the test looks for it there.
        runUntil(() -> page.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentByTag("BioDialogFragment") != null);
        BioDialogFragment bio = (BioDialogFragment) page.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentByTag("BioDialogFragment");
        assertEquals("British-American film director, producer and screenwriter.", ((TextView) bio.getView().findViewById(R.id.bio)).getText().toString());
        // Keeps the latest dialog so the next click can be shown to open no new one.
        Dialog bioDialog = ShadowDialog.getLatestDialog();

        // opened with no profile image, the avatar has nothing larger to show
        page.findViewById(R.id.profile_image).performClick();
        assertSame(bioDialog, ShadowDialog.getLatestDialog());

        // This cast comes with a profile path, so the same click opens a different dialog.
        ActorActivity pitt = open(new Cast(287, "Brad Pitt", "/pitt.jpg"), true);
        pitt.findViewById(R.id.profile_image).performClick();
        assertNotSame(bioDialog, ShadowDialog.getLatestDialog());
        assertTrue("the image viewer shows", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPersonTmdbDoesNotKnowShowsTheErrorAndRecreatingThePageKeepsItsTabs() {
        // Person 424242 is unknown to the server. Child 2 of the switcher is the error view this
        // test waits for.
        ActorActivity unknown = start(new Cast(424242, "Nobody", null), true).get();
        ViewAnimator switcher = unknown.findViewById(R.id.switcher);
        runUntil(() -> switcher.getDisplayedChild() == 2);

        ActivityController<ActorActivity> controller = start(new Cast(17419, "Bryan Cranston", null), true);
        // Waits for page 1, the movies tab, to exist before recreating, so that recreation
        // rebuilds pages that were really there.
        runUntil(() -> page(controller.get(), 1) != null);
        // recreate destroys and rebuilds the activity. The restored pages must still have their
        // tabs and show the filmography.
        controller.recreate();
        runUntil(() -> page(controller.get(), 1) != null);
        assertEquals(Arrays.asList("Breaking Bad"), titles(page(controller.get(), 1)));
    }

    @Test
    public void theHeartAddsAndRemovesAFavouriteActorShownInTheFavouritesActorsTab() {
        // Favourites are stored for the signed-in user, so the test signs in first.
        FirebaseTestSupport.signIn("fan@example.org");
        ActorActivity page = open(287, "Brad Pitt", true);
        // The heart's click lands on its placeholder child.
        page.findViewById(R.id.like).findViewById(R.id.placeholder).performClick();
        // Adding the favourite completes asynchronously, so the test polls exists.
        runUntil(() -> FavoriteManager.getInstance().exists("287", FavoriteManager.FAVORITE_MASTER_TYPE.FAVORITE, FavoriteManager.FAVORITE_TYPE.ACTOR));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the favourites screen through the drawer's selection callback, as a tap on that
        // menu item would.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_fav));
        runUntil(() -> main.findViewById(R.id.pager) != null);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        // Waits until the fragments of all three tabs exist, so index 2 of the child fragments is
        // the actors list.
        runUntil(() -> main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().size() == 3);
        Fragment actors = main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(2);
        RecyclerView list = actors.getView().findViewById(R.id.recyclerView);
        runUntil(() -> list.getChildCount() == 1);
        assertEquals("Brad Pitt", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

        // A second click on the same heart removes the actor, and the removal is checked without
        // giving a favourite type.
        page.findViewById(R.id.like).findViewById(R.id.placeholder).performClick();
        runUntil(() -> !FavoriteManager.getInstance().exists("287", FavoriteManager.FAVORITE_MASTER_TYPE.FAVORITE));
    }

    @Test
    public void theSortDialogReloadsEveryPageSorted() {
        ActorActivity page = open(17419, "Bryan Cranston", true);
        assertEquals("opened from a cast, the page shows the movies tab", 1, ((ViewPager) page.findViewById(R.id.viewpager)).getCurrentItem());
        // Sorts by date, descending. The choice is stored in SortManager and FiltersManager, which
        // every page reads when it reloads.
        sort(page, R.id.sort_date, R.id.order_by_desc);
        assertEquals(SortDialogFragment.SORT_TYPE.DATE, SortManager.getInstance().getSortType());
        // Both pages reload: page 0 is the directing tab and page 1 the movies tab.
        assertEquals(Arrays.asList("Breaking Bad", "Fight Club"), titles(page(page, 0)));
        assertEquals(Arrays.asList("Breaking Bad"), titles(page(page, 1)));
        sort(page, R.id.sort_date, R.id.order_by_asc);
        // Ascending order reverses the two titles of page 0.
        assertEquals(Arrays.asList("Fight Club", "Breaking Bad"), titles(page(page, 0)));
    }

    private static void sort(ActorActivity page, int type, int order) {
        // The fab opens the sort dialog. The test waits until the dialog is showing and its sort
        // button is inflated before clicking.
        page.findViewById(R.id.fab).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.sort) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The clicks go in order: sort type, then order, then the sort button, which applies the
        // choice.
        dialog.findViewById(type).performClick();
        dialog.findViewById(order).performClick();
        dialog.findViewById(R.id.sort).performClick();
        // Waits for the dismissal, so the pages have been told to reload before the caller reads
        // them.
        runUntil(() -> !dialog.isShowing());
    }

    @Test
    public void theFilmographyMergesMovieAndTvCreditsAndCountsEachTitleOnce() {
        // Bryan Cranston: executive producer of a movie, producer and director of a series he
        // also plays in.
        ActorActivity cranston = open(17419, "Bryan Cranston", true);
        // Directing (2) counts the movie he produced and the series he directed and produced, with
        // the series counted once despite two crew jobs. The cast tab holds only the series, so it
        // is labelled Movies and series. The header count of 2 counts distinct titles across both
        // tabs, so the series is counted once here too.
        assertEquals(Arrays.asList("Directing (2)", "Movies and series (1)"), tabs(cranston));
        assertEquals("Movies and series", text(cranston, R.id.title_movies));
        assertEquals("2", text(cranston, R.id.movies_count));
        assertEquals(Arrays.asList("Breaking Bad", "Fight Club"), titles(page(cranston, 0)));

        // Brad Pitt: one movie as cast, no crew credit, no series.
        ActorActivity pitt = open(287, "Brad Pitt", true);
        // With one cast movie and no series or crew credit, there is one tab, labelled Movies.
        assertEquals(Arrays.asList("Movies (1)"), tabs(pitt));
        assertEquals("1", text(pitt, R.id.movies_count));
        assertEquals(Arrays.asList("Fight Club"), titles(page(pitt, 0)));
    }

    @Test
    public void personMoviesAreSortedByTitleOrDateInBothOrders() {
        ArrayList<Movie> movies = new ArrayList<>();
        movies.add(movie("b movie", "2001-05-01"));
        movies.add(movie("A movie", "2010-01-01"));
        movies.add(movie("c movie", "1990-12-31"));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The fragment is given the list directly and hosted by a bare FragmentActivity, without
        // any network call.
        PersonMoviesFragment fragment = PersonMoviesFragment.newInstance(movies);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView grid = fragment.getView().findViewById(R.id.recyclerView);

        // With the default settings the grid sorts by title, ascending.
        assertEquals(Arrays.asList("A movie", "b movie", "c movie"), titles(grid));
        FiltersManager.getInstance().setOrderBy("DESC");
        fragment.reload();
        // DESC reverses the title order.
        assertEquals(Arrays.asList("c movie", "b movie", "A movie"), titles(grid));
        SortManager.getInstance().setSortType(SortDialogFragment.SORT_TYPE.DATE);
        fragment.reload();
        // By date, descending: A (2010), then b (2001), then c (1990).
        assertEquals(Arrays.asList("A movie", "b movie", "c movie"), titles(grid));
        FiltersManager.getInstance().setOrderBy("ASC");
        fragment.reload();
        // By date, ascending: c (1990), then b (2001), then A (2010).
        assertEquals(Arrays.asList("c movie", "b movie", "A movie"), titles(grid));
    }

    private static Movie movie(String title, String releaseDate) {
        Movie movie = new Movie(false);
        movie.setTitle(title);
        movie.setReleaseDate(releaseDate);
        return movie;
    }
}
