/*
 * Opens the user's lists through MainActivity's drawer and checks what FavoriteWatchLaterFragment
 * shows, with data seeded through FavoriteManager and the Firestore documents read back through
 * FirebaseTestSupport. Before each test StubServer is started and a user is signed in. The first
 * open() builds the activity and keeps its controller, so later calls in the same test switch
 * pages on the same screen and can drive its lifecycle. lists(), page(), switcher(), list() and
 * titles() dig from the fragment container down to one tab's rows, while dial() and scan() act the
 * way the user would. idle() also moves the clock forward, and runUntil waits for slower
 * asynchronous work.
 */
package com.dorlevio.unfilmpourcesoir.fragment;

import static com.dorlevio.unfilmpourcesoir.TestUi.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorlevio.unfilmpourcesoir.AppTestRunner;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.activity.MainActivity;
import com.dorlevio.unfilmpourcesoir.activity.MediaDetailActivity;
import com.dorlevio.unfilmpourcesoir.activity.ScannerActivity;
import com.dorlevio.unfilmpourcesoir.fragment.dialog.AddSeasonsToLibraryDialogFragment;
import com.dorlevio.unfilmpourcesoir.fragment.dialog.ConfirmDialogFragment;
import com.dorlevio.unfilmpourcesoir.fragment.dialog.ExportDialogFragment;
import com.dorlevio.unfilmpourcesoir.fragment.dialog.ScanResultDialogFragment;
import com.dorlevio.unfilmpourcesoir.fragment.dialog.SortDialogFragment;
import com.dorlevio.unfilmpourcesoir.interfaces.ReloadFragment;
import com.dorlevio.unfilmpourcesoir.manager.FavoriteManager;
import com.dorlevio.unfilmpourcesoir.manager.FavoriteManager.FAVORITE_MASTER_TYPE;
import com.dorlevio.unfilmpourcesoir.manager.FavoriteManager.FAVORITE_TYPE;
import com.dorlevio.unfilmpourcesoir.manager.FirebaseTestSupport;
import com.dorlevio.unfilmpourcesoir.manager.ProfileManager;
import com.dorlevio.unfilmpourcesoir.retrofit.RetrofitManager;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/**
 * The user's lists as the drawer opens them in MainActivity: favourites, watch later and library
 * pages of FavoriteWatchLaterFragment, with their tabs, speed dial, sort sheet, export and scan.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class FavoriteWatchLaterFragmentTest {

    /**
     * This is null until the first open(); main and every helper that reads the screen need that
     * call first.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Firestore documents are named userId + "_" + type + "_" + tmdb id, for example
     * userId_MOVIE_27205.
     */
    private String userId;

    @Before
    public void signIn() throws Exception {
        StubServer.start();
        userId = FirebaseTestSupport.signIn("lists@example.org");
    }

    @Test
    public void openingAListLoadsEachTabFromFirestore() {
        add(FAVORITE_MASTER_TYPE.FAVORITE, FAVORITE_TYPE.MOVIE, 550, "Fight Club", "1999-10-15");
        add(FAVORITE_MASTER_TYPE.FAVORITE, FAVORITE_TYPE.MOVIE, 603, "The Matrix", "1999-03-30");
        add(FAVORITE_MASTER_TYPE.FAVORITE, FAVORITE_TYPE.SERIE, 1399, "Game of Thrones", "2011-04-17");
        add(FAVORITE_MASTER_TYPE.FAVORITE, FAVORITE_TYPE.ACTOR, 287, "Brad Pitt", "1963-12-18");
        add(FAVORITE_MASTER_TYPE.WATCH_LATER, FAVORITE_TYPE.MOVIE, 27205, "Inception", "2010-07-15");
        add(FAVORITE_MASTER_TYPE.WATCH_LATER, FAVORITE_TYPE.MOVIE, 13, "Forrest Gump", "1994-06-23");
        // An item marked seen moves to a watch later page's second tab, titles(1).
        FavoriteManager.getInstance().updateSeen(13, true, FAVORITE_MASTER_TYPE.WATCH_LATER, FAVORITE_TYPE.MOVIE);
        add(FAVORITE_MASTER_TYPE.LIBRARY, FAVORITE_TYPE.SERIE, 1396, "Breaking Bad", "2008-01-20");
        // clearAll empties FavoriteManager's own copy, so the titles checked below have to be
        // loaded back from Firestore.
        FavoriteManager.getInstance().clearAll();

        open(R.id.nav_fav);
        // On the favourites page, tabs 0, 1 and 2 hold movies, series and actors, each in title
        // order.
        assertEquals(Arrays.asList("Fight Club", "The Matrix"), titles(0));
        assertEquals(Arrays.asList("Game of Thrones"), titles(1));
        assertEquals(Arrays.asList("Brad Pitt"), titles(2));
        // Row 1 is The Matrix. The click starts MediaDetailActivity, which is read from the
        // application's queue of started activities.
        list(0).getChildAt(1).performClick();
        assertEquals(MediaDetailActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        open(R.id.nav_watch_later_movies);
        assertEquals(Arrays.asList("Inception"), titles(0));
        assertEquals(Arrays.asList("Forrest Gump"), titles(1));

        open(R.id.nav_watch_later_series);
        // In the switcher, child 1 shows the list, which titles() relies on; child 3 is the empty
        // text and child 4 is the library's scan prompt.
        assertEquals(3, switcher(0).getDisplayedChild());
        assertEquals(main.getString(R.string.empty_watch_later_serie),
                ((TextView) page(0).getView().findViewById(R.id.empty_text)).getText().toString());

        open(R.id.nav_my_library);
        assertEquals(4, switcher(0).getDisplayedChild());
        assertEquals(main.getString(R.string.empty_library_movie),
                ((TextView) page(0).getView().findViewById(R.id.scan_text)).getText().toString());
        // Tapping the library series Breaking Bad opens the seasons dialog in that tab's own child
        // fragment manager.
        list(1).getChildAt(0).performClick();
        idle();
        assertTrue(page(1).getChildFragmentManager().findFragmentByTag("AddSeasonsToLibraryDialogFragment")
                instanceof AddSeasonsToLibraryDialogFragment);
    }

    @Test
    public void sortSheetReloadsTheTabsInTheChosenOrder() {
        add(FAVORITE_MASTER_TYPE.WATCH_LATER, FAVORITE_TYPE.MOVIE, 550, "Fight Club", "1999-10-15");
        add(FAVORITE_MASTER_TYPE.WATCH_LATER, FAVORITE_TYPE.MOVIE, 27205, "Inception", "2010-07-15");
        add(FAVORITE_MASTER_TYPE.WATCH_LATER, FAVORITE_TYPE.MOVIE, 603, "The Matrix", "1999-03-30");
        open(R.id.nav_fav);
        ((ViewPager) lists().getView().findViewById(R.id.pager)).setCurrentItem(2, false);
        open(R.id.nav_watch_later_movies);
        assertEquals(Arrays.asList("Fight Club", "Inception", "The Matrix"), titles(0));

        // On watch later pages, dial item 1 opens the sort sheet; on the library, the same item
        // exports.
        dial(1);
        DialogFragment sheet = dialog(main.getSupportFragmentManager(), SortDialogFragment.class);
        View content = sheet.getDialog().findViewById(R.id.rl_content);
        assertEquals(main.getString(R.string.sort_date), ((TextView) content.findViewById(R.id.sort_date)).getText().toString());
        content.findViewById(R.id.sort_date).performClick();
        content.findViewById(R.id.order_by_desc).performClick();
        content.findViewById(R.id.sort).performClick();
        idle();
        // By date, newest first: 2010-07-15 Inception, 1999-10-15 Fight Club, then 1999-03-30 The
        // Matrix.
        assertEquals(Arrays.asList("Inception", "Fight Club", "The Matrix"), titles(0));
    }

    @Test
    public void editModeDeletesOrMarksSeenUntilBackLeavesIt() {
        add(FAVORITE_MASTER_TYPE.WATCH_LATER, FAVORITE_TYPE.MOVIE, 27205, "Inception", "2010-07-15");
        add(FAVORITE_MASTER_TYPE.WATCH_LATER, FAVORITE_TYPE.MOVIE, 155, "The Dark Knight", "2008-07-16");
        add(FAVORITE_MASTER_TYPE.WATCH_LATER, FAVORITE_TYPE.MOVIE, 680, "Pulp Fiction", "1994-09-10");
        open(R.id.nav_watch_later_movies);

        // Dial item 0 turns on edit mode, which shows each row's action_layout.
        dial(0);
        assertEquals(View.VISIBLE, list(0).getChildAt(0).findViewById(R.id.action_layout).getVisibility());
        // Inception is row 0 in title order. Marking it seen writes isSeen to Firestore
        // asynchronously, hence runUntil.
        list(0).getChildAt(0).findViewById(R.id.action_seen).performClick();
        runUntil(() -> titles(1).size() == 1);
        assertEquals(Arrays.asList("Inception"), titles(1));
        assertEquals(true, FirebaseTestSupport.doc("watch_later", userId + "_MOVIE_27205").get("isSeen"));

        // Row 0 is now Pulp Fiction, the first of the two unseen titles, so deleting it leaves The
        // Dark Knight and removes id 680 from both the cache and Firestore.
        list(0).getChildAt(0).findViewById(R.id.action_delete).performClick();
        idle();
        assertEquals(Arrays.asList("The Dark Knight"), titles(0));
        assertNull(FavoriteManager.getInstance().getItem(FAVORITE_MASTER_TYPE.WATCH_LATER, "680"));
        assertNull(FirebaseTestSupport.doc("watch_later", userId + "_MOVIE_680"));

        // Back leaves edit mode while the page stays open.
        main.onBackPressed();
        idle();
        assertEquals(View.GONE, list(0).getChildAt(0).findViewById(R.id.action_layout).getVisibility());
    }

    @Test
    public void aListComingBackReconcilesWithChangesMadeElsewhere() {
        add(FAVORITE_MASTER_TYPE.FAVORITE, FAVORITE_TYPE.MOVIE, 550, "Fight Club", "1999-10-15");
        add(FAVORITE_MASTER_TYPE.FAVORITE, FAVORITE_TYPE.MOVIE, 603, "The Matrix", "1999-03-30");
        open(R.id.nav_fav);

        // The data changes while the activity is stopped; coming back must drop 550 and show 680,
        // in title order.
        controller.pause().stop();
        FavoriteManager.getInstance().remove(550, FAVORITE_MASTER_TYPE.FAVORITE, FAVORITE_TYPE.MOVIE);
        add(FAVORITE_MASTER_TYPE.FAVORITE, FAVORITE_TYPE.MOVIE, 680, "Pulp Fiction", "1994-09-10");
        controller.restart().start().resume();
        idle();
        assertEquals(Arrays.asList("Pulp Fiction", "The Matrix"), titles(0));
    }

    @Test
    public void exportWritesTheLibraryToCsvForPremiumUsersOnly() throws Exception {
        add(FAVORITE_MASTER_TYPE.LIBRARY, FAVORITE_TYPE.MOVIE, 680, "Pulp Fiction", "1994-09-10");
        addSeries(1399, "Game of Thrones", "2011-04-17", Arrays.asList(1, 3));
        open(R.id.nav_my_library);
        dial(1);
        // A free user gets the premium popup, and no storage permission is requested.
        assertEquals(main.getString(R.string.require_premium_download), premiumPopupText());
        assertNull(shadowOf(main).getLastRequestedPermission());

        // updatePremium saves the flag, and setPremium sets it locally once the save succeeds;
        // idle lets both finish.
        ProfileManager.getInstance().updatePremium(true, "fb_share")
                .subscribe(ok -> ProfileManager.getInstance().setPremium(true));
        idle();
        dial(1);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric shows no system permission prompt, so the grant and its result are delivered
        // by hand.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // After the grant and a pause and resume, no export dialog is up yet; it only opens on the
        // next dial(1).
        controller.pause().resume();
        assertNull(dialog(lists().getChildFragmentManager(), ExportDialogFragment.class));

        dial(1);
        // getRootView reaches the whole dialog from a child with a known id.
        View export = dialog(lists().getChildFragmentManager(), ExportDialogFragment.class).getDialog().findViewById(R.id.text).getRootView();
        // An empty file name only shows the empty_file_name toast.
        export.findViewById(R.id.yes).performClick();
        assertEquals(main.getString(R.string.empty_file_name), ShadowToast.getTextOfLatestToast());
        ((EditText) export.findViewById(R.id.text)).setText("my_library");
        export.findViewById(R.id.yes).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        File folder = Environment.getExternalStorageDirectory();
        // One file is written per type, named after the entered name plus _movies.csv or
        // _series.csv, with quoted fields and CRLF line ends; the season list 1 and 3 is written
        // as "1 - 3".
        assertEquals("\"Title\",\"Release date\"\r\n\"Pulp Fiction\",\"1994-09-10\"\r\n",
                read(new File(folder, "my_library_movies.csv")));
        assertEquals("\"Title\",\"Release date\",\"Seasons\"\r\n\"Game of Thrones\",\"2011-04-17\",\"1 - 3\"\r\n",
                read(new File(folder, "my_library_series.csv")));
    }

    @Test
    public void scanningABarcodeAddsTheResolvedTitleToTheLibrary() throws Exception {
        add(FAVORITE_MASTER_TYPE.LIBRARY, FAVORITE_TYPE.MOVIE, 13, "Forrest Gump", "1994-06-23");
        open(R.id.nav_my_library);

        // bar_codes: the id users picked most often for this code, here one already in the library
        main.findViewById(R.id.scan).performClick();
        // The dialog opens over the library page; scan() returns once the switcher has left child
        // 1, its loading view.
        View dialog = scan("3000000000045");
        assertEquals("Forrest Gump", ((TextView) dialog.findViewById(R.id.title_movie)).getText().toString());
        // The notice is shown because id 13 is already in the library.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.movie_already_present).getVisibility());
        // wrong_result opens the search; the first hit for "Matrix" from the stub server replaces
        // the result, and the notice goes away.
        dialog.findViewById(R.id.wrong_result).performClick();
        ((EditText) dialog.findViewById(R.id.search)).setText("Matrix");
        RecyclerView results = dialog.findViewById(R.id.recyclerview);
        runUntil(() -> results.getChildCount() > 0);
        results.getChildAt(0).performClick();
        runUntil(() -> "The Matrix".equals(((TextView) dialog.findViewById(R.id.title_movie)).getText().toString()));
        assertEquals(View.GONE, dialog.findViewById(R.id.movie_already_present).getVisibility());
        dialog.findViewById(R.id.add).performClick();
        runUntil(() -> titles(0).size() == 2);
        assertNotNull(FirebaseTestSupport.doc("library", userId + "_MOVIE_603"));
        // tmdbIds is keyed by tmdb id as a string, and each entry holds a count; picking 603
        // brings its count to 3.
        Map<?, ?> picks = (Map<?, ?>) FirebaseTestSupport.doc("bar_codes", "3000000000045").get("tmdbIds");
        assertEquals(3L, ((Map<?, ?>) picks.get("603")).get("count"));

        // sortit_web: a series, added once a season is picked
        main.findViewById(R.id.scan).performClick();
        View series = scan("3000000000038");
        assertEquals("Breaking Bad", ((TextView) series.findViewById(R.id.title_movie)).getText().toString());
        series.findViewById(R.id.add).performClick();
        // Adding a series with no season ticked only shows the empty_library_season toast.
        assertEquals(main.getString(R.string.empty_library_season), ShadowToast.getTextOfLatestToast());
        ((RecyclerView) series.findViewById(R.id.recyclerView_season)).getChildAt(0).findViewById(R.id.check).performClick();
        series.findViewById(R.id.add).performClick();
        runUntil(() -> titles(1).size() == 1);
        // Firestore returns whole numbers as Long, so the stored seasons are compared as 1L and
        // 2L.
        assertEquals(Arrays.asList(1L, 2L), FirebaseTestSupport.doc("library", userId + "_SERIE_1396").get("seasons"));
    }

    @Test
    public void scanningPastTheFreeLibraryLimitAsksForPremium() {
        // Fifteen library titles reach the free limit, so both the dial's scan item and the scan
        // button end at the premium popup and start no scanner.
        for (int id = 1; id <= 15; id++) {
            add(FAVORITE_MASTER_TYPE.LIBRARY, FAVORITE_TYPE.MOVIE, id, "Movie " + id, "2000-01-01");
        }
        open(R.id.nav_my_library);
        dial(0);
        assertEquals(main.getString(R.string.require_premium_scan), premiumPopupText());
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(ConfirmDialogFragment.TAG)).dismiss();
        idle();
        main.findViewById(R.id.scan).performClick();
        idle();
        assertEquals(main.getString(R.string.require_premium_scan), premiumPopupText());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void scanDialogSurvivesACodeWithoutPicksAFailedAddAndAnEarlyClose() throws Exception {
        // This code has an empty tmdbIds map, so it has no user picks; the dialog still shows
        // Fight Club for it.
        FirebaseFirestore.getInstance().collection("bar_codes").document("3000000000014").set(Collections.singletonMap("tmdbIds", new HashMap<>()));
        open(R.id.nav_my_library);
        main.findViewById(R.id.scan).performClick();
        View dialog = scan("3000000000014");
        assertEquals("Fight Club", ((TextView) dialog.findViewById(R.id.title_movie)).getText().toString());

        // Signed out, the add fails with the error_generic toast, and the dialog stays open on
        // child 0.
        FirebaseAuth.getInstance().signOut();
        dialog.findViewById(R.id.add).performClick();
        runUntil(() -> main.getString(R.string.error_generic).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ViewAnimator) dialog.findViewById(R.id.switcher)).getDisplayedChild());
        assertTrue(dialog.isShown());
        dialog.findViewById(R.id.close).performClick();
        idle();

        FirebaseTestSupport.signIn("lists@example.org");
        String url = StubServer.start();
        try {
            // Pointing the API at a path under "missing/" makes the lookup fail, and the dialog
            // shows child 2; the finally block puts the stub URL back.
            System.setProperty(RetrofitManager.API_URL_SETTING, url + "missing/");
            main.findViewById(R.id.scan).performClick();
            assertEquals(2, ((ViewAnimator) scan("3000000000021").findViewById(R.id.switcher)).getDisplayedChild());
        } finally {
            System.setProperty(RetrofitManager.API_URL_SETTING, url);
        }

        // A dialog closed before its lookup answers must end up with no view once its pending
        // transactions have run.
        ScanResultDialogFragment early = ScanResultDialogFragment.newInstance("3000000000052");
        early.showNow(lists().getChildFragmentManager(), "early");
        early.dismiss();
        lists().getChildFragmentManager().executePendingTransactions();
        idle();
        assertNull(early.getView());
    }

    @Test
    public void watchLaterTabsSplitMoviesFromSeriesAndSeenFromUnseenInCaseBlindOrder() {
        add(FAVORITE_MASTER_TYPE.WATCH_LATER, FAVORITE_TYPE.MOVIE, 2, "Brazil", "1985-02-20");
        add(FAVORITE_MASTER_TYPE.WATCH_LATER, FAVORITE_TYPE.MOVIE, 1, "alien", "1979-05-25");
        add(FAVORITE_MASTER_TYPE.WATCH_LATER, FAVORITE_TYPE.MOVIE, 3, "Casablanca", "1942-11-26");
        add(FAVORITE_MASTER_TYPE.WATCH_LATER, FAVORITE_TYPE.SERIE, 4, "Dark", "2017-12-01");
        add(FAVORITE_MASTER_TYPE.WATCH_LATER, FAVORITE_TYPE.SERIE, 5, "Extras", "2005-07-21");
        FavoriteManager.getInstance().updateSeen(3, true, FAVORITE_MASTER_TYPE.WATCH_LATER, FAVORITE_TYPE.MOVIE);
        FavoriteManager.getInstance().updateSeen(5, true, FAVORITE_MASTER_TYPE.WATCH_LATER, FAVORITE_TYPE.SERIE);

        open(R.id.nav_watch_later_movies);
        // Titles are sorted without regard to case: "alien" comes before "Brazil", although a
        // plain code-point sort would put the capital B first.
        assertEquals(Arrays.asList("alien", "Brazil"), titles(0));
        assertEquals(Arrays.asList("Casablanca"), titles(1));
        open(R.id.nav_watch_later_series);
        assertEquals(Arrays.asList("Dark"), titles(0));
        assertEquals(Arrays.asList("Extras"), titles(1));
    }

    // ---- how the user gets there -------------------------------------------------------------

    @Test
    public void aTabLoadedTwiceAtOnceOrShownAgainKeepsItsItems() {
        add(FAVORITE_MASTER_TYPE.FAVORITE, FAVORITE_TYPE.MOVIE, 550, "Fight Club", "1999-10-15");
        add(FAVORITE_MASTER_TYPE.FAVORITE, FAVORITE_TYPE.MOVIE, 603, "The Matrix", "1999-03-30");
        open(R.id.nav_fav);
        Fragment tab = page(0);
        // a second load starts before the first one's answer, then an item is deleted
        ((ReloadFragment) tab).reload();
        ((ReloadFragment) tab).reload();
        // Both reloads start before either answers; the list must still hold each item only once.
        idle();
        FavoriteManager.getInstance().remove(603, FAVORITE_MASTER_TYPE.FAVORITE, FAVORITE_TYPE.MOVIE);
        ((ReloadFragment) tab).reloadIfSomethingChanged();
        idle();
        assertEquals(Arrays.asList("Fight Club"), titles(0));

        // the tab's view is made again while the tab itself stays, as a pager does
        lists().getChildFragmentManager().beginTransaction().detach(tab).commitNow();
        lists().getChildFragmentManager().beginTransaction().attach(tab).commitNow();
        idle();
        assertEquals(Arrays.asList("Fight Club"), titles(0));
    }

    private void add(FAVORITE_MASTER_TYPE list, FAVORITE_TYPE type, int id, String title, String date) {
        // The poster path is "/" + id + "_poster.jpg", and the other image argument is null.
        FavoriteManager.getInstance().add(id, list, type, "/" + id + "_poster.jpg", null, title, date);
    }

    private void addSeries(int id, String title, String date, List<Integer> seasons) {
        // addWithSeasons returns a stream that does nothing until it is subscribed; idle lets the
        // write finish.
        FavoriteManager.getInstance().addWithSeasons(id, FAVORITE_MASTER_TYPE.LIBRARY, FAVORITE_TYPE.SERIE,
                "/" + id + "_poster.jpg", null, title, date, seasons).subscribe();
        idle();
    }

    /** Opens a drawer page, starting the main screen the first time. */
    private void open(int menuId) {
        if (controller == null) {
            // setup() takes the activity through create, start and resume; the controller is kept
            // for the lifecycle steps some tests take later.
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            main = controller.get();
        }
        // The drawer's handler is called directly with the menu item, without opening the drawer.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(menuId));
        idle();
    }

    /** Presses the speed-dial button and the item at this position. */
    private void dial(int position) {
        ((ViewGroup) main.findViewById(R.id.second_fab)).getChildAt(0).performClick();
        // The dial items appear in a popup window, and the first child of its content holds them
        // in order.
        ViewGroup cover = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ViewGroup) cover.getChildAt(0)).getChildAt(position).performClick();
        idle();
    }

    /** Shows this code to the camera while the scanner started by the app runs; returns the result dialog. */
    private View scan(String code) throws Exception {
        // The code is drawn as an EAN-13 barcode of 300 by 120 pixels, black where a bar is set
        // and white elsewhere. It is saved as a temporary PNG whose path goes in the
        // camera.picture system property.
        BitMatrix bars = new MultiFormatWriter().encode(code, BarcodeFormat.EAN_13, 300, 120);
        BufferedImage picture = new BufferedImage(bars.getWidth(), bars.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < bars.getWidth(); x++) {
            for (int y = 0; y < bars.getHeight(); y++) {
                picture.setRGB(x, y, bars.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("barcode", ".png");
        ImageIO.write(picture, "png", file);
        System.setProperty("camera.picture", file.getPath());

        // The app started the scanner for a result. The test builds the scanner from that intent,
        // expects it to finish after decoding, and hands its result code and intent back to main.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, started.intent).setup().get();
        idle();
        assertTrue(scanner.isFinishing());
        shadowOf(main).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();
        View dialog = dialog(lists().getChildFragmentManager(), ScanResultDialogFragment.class).getDialog().findViewById(R.id.switcher).getRootView();
        runUntil(() -> ((ViewAnimator) dialog.findViewById(R.id.switcher)).getDisplayedChild() != 1);
        return dialog;
    }

    private String premiumPopupText() {
        Fragment popup = main.getSupportFragmentManager().findFragmentByTag(ConfirmDialogFragment.TAG);
        // Returns null when no popup is up; the text comes from the fragment's arguments, not from
        // its view.
        return popup == null ? null : popup.getArguments().getString(ConfirmDialogFragment.ARG_TEXT);
    }

    private static DialogFragment dialog(FragmentManager manager, Class<? extends DialogFragment> type) {
        // Only this manager's own fragments are searched; the first one of the type is returned,
        // or null if there is none.
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    private FavoriteWatchLaterFragment lists() {
        // This throws a ClassCastException if another fragment fills the container.
        return (FavoriteWatchLaterFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private Fragment page(int tab) {
        ViewPager pager = lists().getView().findViewById(R.id.pager);
        // Asks the pager's adapter for the fragment at this tab.
        return (Fragment) pager.getAdapter().instantiateItem(pager, tab);
    }

    private ViewAnimator switcher(int tab) {
        return page(tab).getView().findViewById(R.id.switcher);
    }

    private RecyclerView list(int tab) {
        return page(tab).getView().findViewById(R.id.recyclerView);
    }

    /** The titles a tab shows, in their order on screen. */
    private List<String> titles(int tab) {
        List<String> titles = new ArrayList<>();
        // A tab whose switcher is not on child 1 gives an empty list. Each row must be laid out,
        // since findViewByPosition returns null for rows off the screen.
        if (switcher(tab).getDisplayedChild() == 1) {
            RecyclerView list = list(tab);
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                titles.add(((TextView) list.getLayoutManager().findViewByPosition(i).findViewById(R.id.title)).getText().toString());
            }
        }
        return titles;
    }

    private static String read(File file) throws Exception {
        // ISO-8859-1 maps each byte to one char, so the file's bytes are compared as written.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }

    private static void idle() {
        // Moves the clock forward 500 ms and runs every task that falls due, so short posted
        // delays also finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
