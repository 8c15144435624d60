/*
 * Robolectric tests of the splash and main screens, run under AppTestRunner, which clears the
 * managers and Firebase state after each test. Most tests build a MainActivity with start() and
 * drive its drawer with select(), which runs the menu action and then calls idle(). They then
 * check the fragment in mFragment, the toolbar title, the dialog fragments shown and the intents
 * started. Splash tests turn the main looper through TestUi.runUntil, or route RxJava's io
 * scheduler to a TestScheduler to hold background work back. Helpers read dialog text, the rate
 * dialog found by tag, logged analytics event names, and all TextView text under a view.
 */
package com.dorlevio.unfilmpourcesoir.activity;

import static com.dorlevio.unfilmpourcesoir.manager.FirebaseTestSupport.idle;
import static com.dorlevio.unfilmpourcesoir.manager.FirebaseTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dorlevio.unfilmpourcesoir.AppTestRunner;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.TestUi;
import com.dorlevio.unfilmpourcesoir.fragment.FavoriteWatchLaterFragment;
import com.dorlevio.unfilmpourcesoir.fragment.InfosAndLimitFragment;
import com.dorlevio.unfilmpourcesoir.fragment.MainFragment;
import com.dorlevio.unfilmpourcesoir.fragment.ThemeFragment;
import com.dorlevio.unfilmpourcesoir.fragment.TutoFragment;
import com.dorlevio.unfilmpourcesoir.fragment.home.HomeFragment;
import com.dorlevio.unfilmpourcesoir.fragment.profile.PremiumFragment;
import com.dorlevio.unfilmpourcesoir.manager.FavoriteManager;
import com.dorlevio.unfilmpourcesoir.manager.ProfileManager;
import com.dorlevio.unfilmpourcesoir.model.Avatar;
import com.dorlevio.unfilmpourcesoir.model.Movie;
import com.firebase.ui.auth.SignInActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import stubserver.StubServer;

/**
 * Issues 7 and 22: the start, the splash's single move on, the drawer and its header, rating the
 * app, social links, the access popups, the detail screens' depth.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainActivityTest {

    /**
     * Used to read strings and the package name that the assertions compare against.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void startShowsTheSplashLoadsFavouritesAndProfileThenTheHomeRails() {
        signIn("t.anderson@example.org");
        FavoriteManager.getInstance().add(550, FavoriteManager.FAVORITE_MASTER_TYPE.FAVORITE,
                FavoriteManager.FAVORITE_TYPE.MOVIE, "/550_poster.jpg", "/550_backdrop.jpg", "Fight Club", "1999-10-15");
        ProfileManager.getInstance().updateProfile("Trinity", 5).subscribe();
        idle();
        // The backend now holds one favourite and a profile for this account; clearing the
        // managers' local copies means the values checked after the splash can only come from the
        // splash's own loading.
        FavoriteManager.getInstance().clearAll();
        ProfileManager.getInstance().clearAll();

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Built from the manifest's launcher intent, as the system starts the app.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // During loading the switcher is on one of its first two children; index 2 is the page the
        // offline test expects when there is no network.
        assertTrue(splash.switcher.getDisplayedChild() < 2);
        // runUntil turns the main looper until the splash is finishing, or fails after 10 s.
        TestUi.runUntil(splash::isFinishing, 10);

        assertEquals("Trinity", ProfileManager.getInstance().getPseudo());
        assertEquals(1, FavoriteManager.getInstance().get(FavoriteManager.FAVORITE_MASTER_TYPE.FAVORITE).size());
        // The one intent the splash started must name MainActivity.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        View rails = main.findViewById(R.id.recyclerView);
        // The rails fill asynchronously, so the test waits for one known title before it checks
        // the others.
        TestUi.runUntil(() -> texts(rails).contains("Inception"), 10);
        assertTrue(texts(rails).containsAll(Arrays.asList("Movies not to miss", "Airing today", "S.2 E.1")));
        // findViewById returns the first season/episode label in the rails, and that one must be
        // hidden.
        assertEquals(View.GONE, rails.findViewById(R.id.season_episode).getVisibility());
    }

    @Test
    public void drawerOpensEachPageAndItsScreensAndGatesTheListsBehindLogin() throws Exception {
        // Started before the activity is built, so the pages' requests find it running.
        StubServer.start();
        MainActivity main = start();
        // Each row holds a drawer item id, the fragment class expected in mFragment, and the
        // string resource expected as the toolbar title.
        Object[][] pages = {{R.id.nav_themes, ThemeFragment.class, R.string.themes}, {R.id.nav_movies, MainFragment.class, R.string.movies},
                {R.id.nav_series, MainFragment.class, R.string.series}, {R.id.nav_home, HomeFragment.class, R.string.home}};
        for (Object[] page : pages) {
            select(main, (int) page[0]);
            assertEquals(page[1], main.mFragment.getClass());
            assertEquals(app.getString((int) page[2]), ((TextView) main.findViewById(R.id.title)).getText().toString());
        }
        // With nobody signed in, each of these shows the require-login dialog, and its no button
        // leaves HomeFragment in place, which is the last page selected above.
        int[] gated = {R.id.nav_fav, R.id.nav_watch_later_movies, R.id.nav_watch_later_series, R.id.nav_my_library};
        for (int page : gated) {
            select(main, page);
            assertEquals(app.getString(R.string.require_login), dialogText(main.mNoLoggedDialog));
            main.mNoLoggedDialog.getDialog().findViewById(R.id.no).performClick();
            assertEquals(HomeFragment.class, main.mFragment.getClass());
        }
        // These entries leave the fragment alone and start ProfileActivity for a result; the
        // fragment it builds from that intent is checked.
        Object[][] screens = {{R.id.nav_premium, PremiumFragment.class}, {R.id.nav_infos, InfosAndLimitFragment.class}, {R.id.nav_tuto, TutoFragment.class}};
        for (Object[] screen : screens) {
            select(main, (int) screen[0]);
            ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                    shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
            assertEquals(screen[1], profile.mFragment.getClass());
        }
        select(main, R.id.nav_rate_app);
        assertNotNull(rateDialog(main));

        // Once signed in, the same four entries open FavoriteWatchLaterFragment, each with the
        // title at the same index in titles.
        signIn("neo@example.org");
        int[] titles = {R.string.my_favorite, R.string.watch_later_movies, R.string.watch_later_series, R.string.my_library};
        for (int i = 0; i < gated.length; i++) {
            select(main, gated[i]);
            assertEquals(FavoriteWatchLaterFragment.class, main.mFragment.getClass());
            assertEquals(app.getString(titles[i]), ((TextView) main.findViewById(R.id.title)).getText().toString());
        }
    }

    @Test
    public void anEntryThatOpensAnotherScreenKeepsThePageShownAsItWas() {
        MainActivity main = start();
        // The toolbar's params object is fetched once, and its flags are read after both
        // selections.
        AppBarLayout.LayoutParams toolbar = (AppBarLayout.LayoutParams) main.findViewById(R.id.toolbar).getLayoutParams();
        // nav_fav is refused because nobody is signed in, and nav_infos opens another activity, so
        // neither may change the toolbar's scroll flags.
        select(main, R.id.nav_fav);
        select(main, R.id.nav_infos);
        assertEquals(AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL, toolbar.getScrollFlags());

        signIn("neo@example.org");
        // Once signed in, the library page is shown; opening only the rate dialog over it must
        // leave its scan button visible.
        select(main, R.id.nav_my_library);
        select(main, R.id.nav_rate_app);
        assertEquals(View.VISIBLE, main.findViewById(R.id.scan).getVisibility());
    }

    @Test
    public void rateTheAppOpensOnTheFifthStartAndFromTheDrawerAndItsButtonOpensTheStore() {
        // Each start() is a new MainActivity, so the start count must survive from one activity to
        // the next within the test; the first four starts show no dialog.
        for (int startCount = 1; startCount <= 4; startCount++) {
            assertNull(rateDialog(start()));
        }
        MainActivity fifth = start();
        // On the fifth start the dialog opens by itself, and its rate button starts the store
        // page.
        rateDialog(fifth).getDialog().findViewById(R.id.rate).performClick();
        Intent store = shadowOf(fifth).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The expected data is the Play Store details URL for this package.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
        assertTrue(events().contains("RATE_THE_APP_BUTTON"));

        // The sixth start does not reopen it on its own, but the drawer entry still does.
        MainActivity sixth = start();
        assertNull(rateDialog(sixth));
        select(sixth, R.id.nav_rate_app);
        assertNotNull(rateDialog(sixth));
    }

    @Test
    public void socialLinksInTheDrawerOpenTheirPages() {
        MainActivity main = start();
        // Each link is paired by index with the string resource holding the URL it must open.
        View[] links = {main.fb, main.twitter, main.insta};
        int[] urls = {R.string.social_facebook_url, R.string.social_twitter_url, R.string.social_instagram_url};
        for (int i = 0; i < links.length; i++) {
            links[i].performClick();
            Intent page = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(app.getString(urls[i]), page.getDataString());
        }
        // The three clicks must log one join_group event each.
        assertEquals(3, events().stream().filter("join_group"::equals).count());
    }

    @Test
    public void drawerHeaderOpensSignInThenShowsTheAccountThenOpensTheProfile() {
        // No intent is given and nobody is signed in, so the header shows the connect text.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals(app.getString(R.string.connect), main.mHeaderEmail.getText().toString());
        main.mHeaderLayoutEmail.performClick();
        ShadowActivity.IntentForResult signInScreen = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SignInActivity.class.getName(), signInScreen.intent.getComponent().getClassName());

        // the sign-in screen signs in an account whose profile the backend holds
        controller.pause();
        // The activity is paused, as it is behind the sign-in screen, and the profile document is
        // stored under the new uid before the result comes back.
        String uid = signIn("t.anderson@example.org");
        Map<String, Object> profile = new HashMap<>();
        profile.put("pseudo", "Trinity");
        profile.put("avatarId", 5);
        profile.put("isPremium", true);
        FirebaseFirestore.getInstance().collection("profile").document(uid).set(profile);
        // The result comes before resume, the order Android uses when an activity returns to the
        // foreground.
        shadowOf(main).receiveResult(signInScreen.intent, Activity.RESULT_OK, null);
        controller.resume();
        // The badge appears once the profile has loaded, and the checks below need that profile.
        TestUi.runUntil(() -> main.mHeaderPremium.getVisibility() == View.VISIBLE, 5);

        assertEquals("Trinity", main.mHeaderEmail.getText().toString());
        // The header image must come from the drawable resource that Avatar maps id 5 to.
        assertEquals(Avatar.getResById(5), shadowOf(main.mHeaderImage.getDrawable()).getCreatedFromResId());
        // A premium account hides the premium drawer entry.
        assertFalse(main.navigationView.getMenu().findItem(R.id.nav_premium).isVisible());
        main.mHeaderIcon.performClick();
        assertEquals(ProfileActivity.PROFILE_TYPE.MAIN_PAGE,
                shadowOf(main).getNextStartedActivityForResult().intent.getSerializableExtra("ARG_TYPE"));
    }

    @Test
    public void canAccessRefusesWithTheLoginPopupThenThePremiumPopup() {
        MainActivity main = start();
        // With nobody signed in, the login popup comes first; its yes button opens the sign-in
        // screen.
        assertFalse(main.canAccess(true, true));
        assertEquals(app.getString(R.string.require_login), dialogText(main.mNoLoggedDialog));
        main.mNoLoggedDialog.getDialog().findViewById(R.id.yes).performClick();
        assertEquals(SignInActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        signIn("neo@example.org");
        // Signed in without premium, the same call shows the premium text in the same dialog
        // fragment, and yes opens ProfileActivity on its PREMIUM page.
        assertFalse(main.canAccess(true, true));
        assertEquals(app.getString(R.string.require_premium), dialogText(main.mNoLoggedDialog));
        main.mNoLoggedDialog.getDialog().findViewById(R.id.yes).performClick();
        assertEquals(ProfileActivity.PROFILE_TYPE.PREMIUM,
                shadowOf(main).getNextStartedActivityForResult().intent.getSerializableExtra("ARG_TYPE"));
    }

    @Test
    public void theSplashLeftAndResumedBeforeItMovesOnOpensTheMainScreenOnce() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // A pause and resume before the splash moves on must not lead to a second start of
        // MainActivity.
        controller.pause().resume();
        SplashActivity splash = controller.get();
        TestUi.runUntil(splash::isFinishing, 10);
        // The looper keeps turning for a further second after finishing, so a late second start
        // would have time to appear.
        long end = System.currentTimeMillis() + 1000;
        TestUi.runUntil(() -> System.currentTimeMillis() > end);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The queue must hold exactly one started activity.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void backOnTheSplashAfterItsTimerOpensNothingWhenTheDataArrives() {
        TestScheduler io = new TestScheduler();
        // Work on the io scheduler now runs only when triggerActions is called, so the data can be
        // held back past the splash's timer.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Two seconds of main-looper clock pass while the data is still held.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            splash.onBackPressed();
            // Each pass releases the held io work, until the splash marks its data loaded.
            TestUi.runUntil(() -> {
                io.triggerActions();
                return splash.isDataLoaded;
            });
            // The splash was left before its data came, so it must start nothing when the data
            // arrives.
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            // Reset in finally, so later tests get the normal io scheduler even if this one fails.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
    }

    @Test
    public void aRotatedDetailScreenStillCountsTowardsTheDepthLimit() throws Exception {
        StubServer.start();
        // The count is static and is not among the fields AppTestRunner clears, so it is zeroed
        // here so that no other test's count carries over.
        ReflectionHelpers.setStaticField(MediaDetailActivity.class, "MEDIA_ACTIVITY_COUNT", 0);
        MainActivity main = start();
        Movie movie = new Movie(false);
        movie.setTmdbId(550);
        MediaDetailActivity.startActivity(main, movie);
        ActivityController<MediaDetailActivity> detail = Robolectric.buildActivity(MediaDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // recreate destroys and rebuilds the activity as a rotation does; the first screen must
        // still be counted afterwards.
        detail.recreate();
        // the second and third screens keep it; the fourth, one too many, closes it
        MediaDetailActivity.startActivity(detail.get(), movie);
        MediaDetailActivity.startActivity(detail.get(), movie);
        assertFalse(detail.get().isFinishing());
        // This start would be the fourth screen, and only after it is the recreated screen
        // finishing.
        MediaDetailActivity.startActivity(detail.get(), movie);
        assertTrue(detail.get().isFinishing());
    }

    /**
     * Builds and sets up a new MainActivity, then calls idle() before handing it back.
     */
    private static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** A tap on a drawer entry, as the NavigationView hands it on. */
    private static void select(MainActivity main, int id) {
        // Runs the item's selection handler without opening the drawer; 0 passes no menu flags.
        main.navigationView.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private static DialogFragment rateDialog(MainActivity main) {
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag("RateTheAppDialogFragment");
        // Null unless a fragment with this tag exists and is added.
        return dialog != null && dialog.isAdded() ? (DialogFragment) dialog : null;
    }

    private static String dialogText(DialogFragment dialog) {
        // idle() runs before the dialog's text view is read.
        idle();
        return ((TextView) dialog.getDialog().findViewById(R.id.text)).getText().toString();
    }

    private static List<String> events() {
        // Keeps names only, each event pair's first, with duplicates kept so callers can count
        // repeats.
        List<String> names = new ArrayList<>();
        FirebaseAnalytics.getLoggedEvents().forEach(event -> names.add(event.first));
        return names;
    }

    /**
     * A depth-first walk: a TextView adds its text, a ViewGroup adds its children's texts in child
     * order, and any other view adds nothing. Only attached children are visited, so rows a
     * RecyclerView has not bound are not read.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
