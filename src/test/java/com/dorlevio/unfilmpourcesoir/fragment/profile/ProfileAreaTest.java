/*
 * Robolectric tests for the profile area reached from the main screen: the profile page and the
 * screens it opens for avatar, password, settings, premium and data, plus tutorial and limits
 * screens opened from the drawer. Each of these is a ProfileActivity started for a result with
 * request code 321, and its ARG_TYPE extra selects which screen it shows. The helpers catch each
 * started intent, build the next screen from it, idle the main looper, and read snackbars, dialogs
 * and the Firestore profile document. profilePage must run before backOnMain because it stores the
 * main controller and the profile intent. The screens map keeps each built activity's controller
 * so a test can pause or resume it later, and billing support is reset after every test.
 */
package com.dorlevio.unfilmpourcesoir.fragment.profile;

import static com.dorlevio.unfilmpourcesoir.TestUi.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorlevio.unfilmpourcesoir.AppTestRunner;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.activity.BaseActivity;
import com.dorlevio.unfilmpourcesoir.activity.MainActivity;
import com.dorlevio.unfilmpourcesoir.activity.ProfileActivity;
import com.dorlevio.unfilmpourcesoir.activity.SearchActivity;
import com.dorlevio.unfilmpourcesoir.manager.FavoriteManager;
import com.dorlevio.unfilmpourcesoir.manager.FiltersManager;
import com.dorlevio.unfilmpourcesoir.manager.FirebaseTestSupport;
import com.dorlevio.unfilmpourcesoir.manager.ProfileManager;
import com.dorlevio.unfilmpourcesoir.manager.SessionManager;
import com.dorlevio.unfilmpourcesoir.util.BillingTestSupport;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ProfileAreaTest {

    /**
     * Set by profilePage or directly by a test, and reused by backOnMain and the header
     * assertions.
     */
    private ActivityController<MainActivity> main;
    /**
     * Kept so that backOnMain can hand the result back against the same intent that started the
     * profile page.
     */
    private Intent profileIntent;
    /**
     * Keyed by the activity instance, so a test holding only the activity can still pause or
     * resume its lifecycle.
     */
    private final Map<Activity, ActivityController<ProfileActivity>> screens = new HashMap<>();

    @After
    public void unpaid() {
        BillingTestSupport.reset();
    }

    /** Signed in, the main screen's drawer header opens the profile page. */
    private ProfileActivity profilePage(String email) {
        // Signs in before the main screen is built, so the header shows the profile entry and not
        // the sign-in prompt.
        FirebaseTestSupport.signIn(email);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.icon).performClick();
        // Pauses the main screen because the profile page now covers it. The later resume is what
        // makes the main screen refresh its header.
        main.pause();
        ProfileActivity profile = started(main.get(), ProfileActivity.PROFILE_TYPE.MAIN_PAGE);
        profileIntent = profile.getIntent();
        return profile;
    }

    /** Back on the main screen with the profile page's result, as Android hands it over. */
    private void backOnMain(ProfileActivity profile) {
        // Delivers the profile page's result code and data to the main screen, then resumes it as
        // if the user had come back.
        shadowOf(main.get()).receiveResult(profileIntent, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        main.resume();
    }

    /** Builds the profile screen that the activity started, after checking its type. */
    private ProfileActivity started(Activity from, ProfileActivity.PROFILE_TYPE type) {
        // Takes the next intent the activity started for a result, so a second call sees the
        // following start and not this one.
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        // Every profile screen in these tests is started with request code 321.
        assertEquals(321, next.requestCode);
        assertEquals(type, next.intent.getSerializableExtra("ARG_TYPE"));
        // The screen is built from the captured intent, so it reads the same ARG_TYPE that was
        // just checked, and setup takes it through to resumed.
        ActivityController<ProfileActivity> screen = Robolectric.buildActivity(ProfileActivity.class, next.intent).setup();
        screens.put(screen.get(), screen);
        // Gives posted work and short animations half a second of looper time before the test
        // touches the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return screen.get();
    }

    private ProfileActivity open(int entry, ProfileActivity.PROFILE_TYPE type, Activity from) {
        from.findViewById(entry).performClick();
        return started(from, type);
    }

    private ProfileActivity fromDrawer(MainActivity main, int item, ProfileActivity.PROFILE_TYPE type) {
        // Calls the drawer's item handler directly with the real menu item, without opening the
        // drawer.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item));
        return started(main, type);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The text of the latest snackbar. */
    private static String snackbar(Activity activity) {
        // Runs half a second of looper time first, so a snackbar that was just requested is
        // attached to the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        // Returns the last snackbar text found in depth-first order, or null when no snackbar is
        // on screen. Tests wait for null to know an older snackbar has gone.
        return texts.isEmpty() ? null : texts.get(texts.size() - 1);
    }

    private static void collect(View view, List<String> texts) {
        // Visits the view before its children (pre-order), so texts end up in tree order.
        if (view.getId() == R.id.snackbar_text) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The confirmation dialog showing, wherever it was added, answered yes. */
    private static void confirm(FragmentActivity activity) {
        // The list grows while it is walked by index, so child fragments added to it are visited
        // too. This reaches a dialog at any depth of nesting.
        List<Fragment> fragments = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            fragments.addAll(fragments.get(i).getChildFragmentManager().getFragments());
        }
        for (Fragment fragment : fragments) {
            // Clicks yes on the first dialog that is currently showing, then idles so the click's
            // effects run before the test goes on.
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog().isShowing()) {
                fragment.getView().findViewById(R.id.yes).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no confirmation dialog");
    }

    private static Map<String, Object> profileDoc() {
        // Reads profile/{uid} for the signed-in user and calls getResult at once, so it depends on
        // the task being complete when get returns. When the document does not exist, the data map
        // is null.
        return FirebaseFirestore.getInstance().collection("profile")
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid()).get().getResult().getData();
    }

    private static boolean passwordIs(String email, String password) {
        // Tries these credentials and reports whether the sign-in task had already succeeded.
        return FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).isSuccessful();
    }

    @Test
    public void profilePageShowsPseudoAndAvatarOpensEachEntryAndLogsOut() {
        ProfileActivity profile = profilePage("viewer@example.org");
        assertEquals("Viewer", text(profile, R.id.email));
        assertEquals(R.drawable.avatar_hp, shadowOf(((ImageView) profile.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        int[] entries = {R.id.icon, R.id.my_infos, R.id.edit_password, R.id.settings, R.id.premium, R.id.data};
        ProfileActivity.PROFILE_TYPE[] types = {ProfileActivity.PROFILE_TYPE.AVATAR, ProfileActivity.PROFILE_TYPE.AVATAR,
                ProfileActivity.PROFILE_TYPE.EDIT_PASSWORD, ProfileActivity.PROFILE_TYPE.SETTINGS,
                ProfileActivity.PROFILE_TYPE.PREMIUM, ProfileActivity.PROFILE_TYPE.DATA};
        // Each click starts a screen for a result, and reading the next started intent consumes
        // it. Both the icon and my_infos lead to the AVATAR screen.
        for (int i = 0; i < entries.length; i++) {
            profile.findViewById(entries[i]).performClick();
            assertEquals(types[i], shadowOf(profile).getNextStartedActivityForResult().intent.getSerializableExtra("ARG_TYPE"));
        }

        profile.findViewById(R.id.logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first tap on logout only asks for confirmation, so the user must still be signed in
        // here.
        assertTrue("asks first", SessionManager.getInstance().isLogged());
        confirm(profile);
        assertFalse(SessionManager.getInstance().isLogged());
        // After confirming, the page signs out, sets result code 321 and finishes. The main screen
        // then shows the connect text in its header.
        assertEquals(321, shadowOf(profile).getResultCode());
        assertTrue(profile.isFinishing());

        backOnMain(profile);
        assertEquals(profile.getString(R.string.connect), text(main.get(), R.id.email));
    }

    @Test
    public void avatarAndPseudoAreSavedUniqueAndShownInTheDrawerHeader() {
        // Seeds another user's document with the pseudo "taken", so a second user can test the
        // uniqueness check.
        FirebaseFirestore.getInstance().collection("profile").document("someone").set(Collections.singletonMap("pseudo", "taken"));
        ProfileActivity avatar = open(R.id.icon, ProfileActivity.PROFILE_TYPE.AVATAR, profilePage("first@example.org"));
        RecyclerView carousel = avatar.findViewById(R.id.recyclerview);
        // Waits until the avatar carousel has items and is not scrolling, so the selection is
        // stable before saving.
        runUntil(() -> carousel.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && carousel.getChildCount() > 0);

        type(avatar, R.id.pseudo, "Taken");
        avatar.findViewById(R.id.save).performClick();
        // "Taken" is refused against the stored "taken", so the check ignores case, and the screen
        // stays open.
        assertEquals(avatar.getString(R.string.error_pseudo_already_exists), snackbar(avatar));
        assertFalse(avatar.isFinishing());

        // the next avatar, one item to the right
        carousel.smoothScrollBy(carousel.getChildAt(1).getWidth(), 0);
        runUntil(() -> carousel.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        type(avatar, R.id.pseudo, "Cinephile");
        avatar.findViewById(R.id.save).performClick();
        runUntil(avatar::isFinishing);
        // The pseudo is stored in lower case ("cinephile"), and the avatar id saved after one step
        // is 4.
        assertEquals("cinephile", profileDoc().get("pseudo"));
        assertEquals(4, ((Number) profileDoc().get("avatarId")).intValue());

        // Resuming the main screen, paused since profilePage, refreshes its header with the
        // capitalised pseudo and the new avatar.
        main.resume();
        assertEquals("Cinephile", text(main.get(), R.id.email));
        assertEquals(R.drawable.avatar_jd, shadowOf(((ImageView) main.get().findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void changingThePasswordReauthenticatesAndUpdatesIt() {
        ProfileActivity edit = open(R.id.edit_password, ProfileActivity.PROFILE_TYPE.EDIT_PASSWORD, profilePage("user@example.org"));
        // "secret1" is the password the test sign-in uses, as the final check in the next test
        // confirms.
        type(edit, R.id.old_password, "secret1");
        type(edit, R.id.password, "newpass1");
        type(edit, R.id.password_confirm, "newpass1");
        edit.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(edit.isFinishing());
        // The new password works against the sign-in service, so the old one was checked before
        // the update was made.
        assertTrue(passwordIs("user@example.org", "newpass1"));
    }

    @Test
    public void editPasswordRefusesEachBadEntryWithItsMessage() {
        ProfileActivity edit = open(R.id.edit_password, ProfileActivity.PROFILE_TYPE.EDIT_PASSWORD, profilePage("user@example.org"));
        // Each row holds old password, new password, confirmation and expected message. The
        // failures come in this order: empty field, mismatch, too short, wrong old password, and a
        // password the service rejects.
        String[][] cases = {
                {"", "newpass1", "newpass1", edit.getString(R.string.error_empty_field)},
                {"secret1", "newpass1", "newpass2", edit.getString(R.string.error_password_doesnt_match)},
                {"secret1", "ab", "ab", edit.getString(R.string.error_invalid_password)},
                {"wrong11", "newpass1", "newpass1", edit.getString(R.string.error_bad_password)},
                // long enough for the screen, too weak for the sign-in service
                {"secret1", "abcd", "abcd", edit.getString(R.string.error_invalid_password)},
        };
        for (String[] c : cases) {
            type(edit, R.id.old_password, c[0]);
            type(edit, R.id.password, c[1]);
            type(edit, R.id.password_confirm, c[2]);
            edit.findViewById(R.id.save).performClick();
            // The failure message names the row by its three inputs. The same screen is reused for
            // every row.
            assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], snackbar(edit));
        }
        assertFalse(edit.isFinishing());
        // None of the rows changed the stored password.
        assertTrue(passwordIs("user@example.org", "secret1"));
    }

    @Test
    public void deletingTheAccountAsksThePasswordAndSignsOut() {
        ProfileActivity profile = profilePage("leaving@example.org");
        // Delete account first asks for confirmation. Only after yes does it start the
        // DELETE_ACCOUNT screen.
        profile.findViewById(R.id.delete_account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        confirm(profile);
        // The profile page is covered by the new screen, so its controller is paused, as Android
        // would do.
        screens.get(profile).pause();
        ProfileActivity delete = started(profile, ProfileActivity.PROFILE_TYPE.DELETE_ACCOUNT);
        // The new-password field is hidden, so this screen asks only for the current password.
        assertEquals(View.GONE, delete.findViewById(R.id.password).getVisibility());

        type(delete, R.id.old_password, "wrong11");
        delete.findViewById(R.id.save).performClick();
        // A wrong password here is reported with error_invalid_password, not the
        // error_bad_password used on the password screen.
        assertEquals(delete.getString(R.string.error_invalid_password), snackbar(delete));
        type(delete, R.id.old_password, "secret1");
        delete.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(delete.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The account is gone: nobody is signed in, and the old credentials no longer work.
        assertFalse(passwordIs("leaving@example.org", "secret1"));

        // back on the profile page, which hands the signed-out state to the main screen
        screens.get(profile).resume();
        assertEquals(321, shadowOf(profile).getResultCode());
        assertTrue(profile.isFinishing());
        backOnMain(profile);
        assertEquals(profile.getString(R.string.connect), text(main.get(), R.id.email));
    }

    @Test
    public void settingsSwitchesChangeTheSortAndAreStoredInTheProfile() {
        ProfileActivity settings = open(R.id.settings, ProfileActivity.PROFILE_TYPE.SETTINGS, profilePage("user@example.org"));
        // Both switches start on, so one click turns each of them off.
        settings.findViewById(R.id.popularity).performClick();
        settings.findViewById(R.id.notification).performClick();
        // Each switch writes the profile in a background request of its own.
        runUntil(() -> profileDoc() != null && profileDoc().containsKey("notificationEnabled") && profileDoc().containsKey("popularityFirst"));
        // With popularity off, both sort variants use the vote average. Turning it back on
        // switches both to popularity.
        assertEquals("vote_average.desc", FiltersManager.getInstance().getSortBy(true));
        assertEquals("vote_average.desc", FiltersManager.getInstance().getSortBy(false));
        assertEquals(false, profileDoc().get("popularityFirst"));
        assertEquals(false, profileDoc().get("notificationEnabled"));

        settings.findViewById(R.id.popularity).performClick();
        runUntil(() -> Boolean.TRUE.equals(profileDoc().get("popularityFirst")));
        assertEquals("popularity.desc", FiltersManager.getInstance().getSortBy(true));
        assertEquals("popularity.desc", FiltersManager.getInstance().getSortBy(false));

        // signed out meanwhile, each switch's write fails and says so
        FirebaseAuth.getInstance().signOut();
        for (int id : new int[]{R.id.popularity, R.id.notification}) {
            // Waits for any earlier snackbar to leave before each click, so the match below can
            // only come from this click.
            runUntil(() -> snackbar(settings) == null);
            settings.findViewById(id).performClick();
            runUntil(() -> settings.getString(R.string.error_generic).equals(snackbar(settings)));
        }
    }

    @Test
    public void premiumShowsThePriceAndAnUnpaidPurchaseLeavesTheUserFree() {
        ProfileActivity premium = open(R.id.premium, ProfileActivity.PROFILE_TYPE.PREMIUM, profilePage("user@example.org"));
        // Without setPaid, the purchase flow below ends unpaid.
        assertEquals("Become premium for 3,99 €", text(premium, R.id.become_premium));
        premium.findViewById(R.id.become_premium).performClick();
        BillingTestSupport.completePurchaseFlow(premium);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error purchasing"));
        // A failed purchase leaves the local flag off, writes no isPremium field, and premium
        // content stays closed.
        assertFalse(ProfileManager.getInstance().isPremium());
        assertFalse(profileDoc() != null && profileDoc().containsKey("isPremium"));
        assertFalse(premium.canAccess(true, false));
    }

    @Test
    public void aPaidPurchaseMakesTheUserPremiumAndIsRestoredLater() {
        // Marks the coming purchase as paid. The @After reset keeps this from leaking into other
        // tests.
        BillingTestSupport.setPaid();
        ProfileActivity profile = profilePage("buyer@example.org");
        ProfileActivity premium = open(R.id.premium, ProfileActivity.PROFILE_TYPE.PREMIUM, profile);
        premium.findViewById(R.id.become_premium).performClick();
        BillingTestSupport.completePurchaseFlow(premium);
        runUntil(() -> ProfileManager.getInstance().isPremium());
        assertEquals(true, profileDoc().get("isPremium"));
        assertEquals("paid", profileDoc().get("premiumType"));
        assertTrue("premium content opens", premium.canAccess(true, false));
        // After the purchase a confirmation dialog shows, and answering yes closes the premium
        // screen.
        confirm(premium);
        assertTrue(premium.isFinishing());

        // the profile is lost: opening premium again restores the owned purchase
        ProfileManager.getInstance().setPremium(false);
        FirebaseFirestore.getInstance().collection("profile").document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .update(Collections.singletonMap("isPremium", false));
        open(R.id.premium, ProfileActivity.PROFILE_TYPE.PREMIUM, profile);
        // Opening the premium screen again sets premium back locally and in the document, without
        // a new purchase.
        runUntil(() -> ProfileManager.getInstance().isPremium());
        assertEquals(true, profileDoc().get("isPremium"));
    }

    @Test
    public void myDataShowsWhatTheAppKeepsOnTheUser() {
        ProfileActivity profile = profilePage("reader@example.org");
        // Favourites are added only after signing in, so that they belong to this user.
        FavoriteManager.getInstance().add(550, FavoriteManager.FAVORITE_MASTER_TYPE.FAVORITE, FavoriteManager.FAVORITE_TYPE.MOVIE, "", "", "Fight Club", "1999-10-15");
        FavoriteManager.getInstance().add(287, FavoriteManager.FAVORITE_MASTER_TYPE.FAVORITE, FavoriteManager.FAVORITE_TYPE.ACTOR, "", "", "Brad Pitt", "1963-12-18");
        ProfileActivity data = open(R.id.data, ProfileActivity.PROFILE_TYPE.DATA, profile);
        String shown = text(data, R.id.data);
        assertTrue(shown, shown.contains("reader@example.org"));
        assertTrue(shown, shown.contains("Reader"));
        // The count covers both entries, the movie and the actor.
        assertTrue(shown, shown.contains("Favourites: 2"));
    }

    @Test
    public void tutorialPagesThroughFifteenPagesWithTheEndsGreyed() {
        // No sign-in is needed for the tutorial, which is reached from the drawer.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ProfileActivity tuto = fromDrawer(main.get(), R.id.nav_tuto, ProfileActivity.PROFILE_TYPE.TUTO);
        ViewPager pager = tuto.findViewById(R.id.pager);
        Button previous = tuto.findViewById(R.id.previous);
        Button next = tuto.findViewById(R.id.next);
        int grey = tuto.getColor(R.color.gray_dark);
        assertEquals(15, pager.getAdapter().getCount());
        // On the first page, the previous button is greyed.
        runUntil(() -> previous.getCurrentTextColor() == grey);
        assertEquals(tuto.getString(R.string.tuto_1), ((TextView) tuto.findViewById(R.id.text)).getText().toString());
        // Sixteen clicks, two more than the fourteen needed to go from page 0 to page 14, so the
        // pager must stop at the last page.
        for (int i = 0; i < 16; i++) {
            next.performClick();
            // the frames of the pager's scroll
            for (int frame = 0; frame < 40; frame++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                pager.computeScroll();
            }
        }
        assertEquals(14, pager.getCurrentItem());
        assertEquals(grey, next.getCurrentTextColor());
        assertTrue(previous.getCurrentTextColor() != grey);
        previous.performClick();
        // Previous changes the current item at once, without waiting for the scroll to finish.
        assertEquals(13, pager.getCurrentItem());
        tuto.findViewById(R.id.back).performClick();
        assertTrue(tuto.isFinishing());
    }

    @Test
    public void infosAndLimitsShowTheLimitsPage() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ProfileActivity infos = fromDrawer(main.get(), R.id.nav_infos, ProfileActivity.PROFILE_TYPE.INFOS_LIMITS);
        assertEquals(infos.getString(R.string.infos_limits), text(infos, R.id.title));
        ViewPager pager = infos.findViewById(R.id.pager);
        assertEquals(infos.getString(R.string.limits), pager.getAdapter().getPageTitle(0).toString());
        // The limits page has no next button.
        assertEquals(View.GONE, infos.findViewById(R.id.next).getVisibility());
    }

    @Test
    public void canAccessNeedsASignInAndPremiumForPremiumContent() {
        BaseActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // All four sign-in and premium combinations. Each one starts signed out, so an earlier
        // pass does not carry over.
        for (boolean signedIn : new boolean[]{false, true}) {
            for (boolean premium : new boolean[]{false, true}) {
                FirebaseAuth.getInstance().signOut();
                if (signedIn) {
                    FirebaseTestSupport.signIn("user@example.org");
                }
                ProfileManager.getInstance().setPremium(premium);
                String combination = "signed in " + signedIn + ", premium " + premium;
                // With a false first argument, a sign-in is enough. With true, premium is required
                // as well.
                assertEquals(combination, signedIn, activity.canAccess(false, false));
                assertEquals(combination, signedIn && premium, activity.canAccess(true, false));
            }
        }
        // refused, the popup says why: premium here, a sign-in when signed out
        ProfileManager.getInstance().setPremium(false);
        // Passing true as the second argument makes a refusal show the DialogInfo popup.
        activity.canAccess(true, true);
        assertEquals(activity.getString(R.string.premium_required_title), popupTitle(activity));
        FirebaseAuth.getInstance().signOut();
        activity.canAccess(false, true);
        assertEquals(activity.getString(R.string.login_required_title), popupTitle(activity));
    }

    private static String popupTitle(BaseActivity activity) {
        // Idles so the popup's fragment is added, reads its title, then dismisses it and idles
        // again so the next lookup by tag finds the new popup.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment popup = activity.getSupportFragmentManager().findFragmentByTag("DialogInfo");
        String title = ((TextView) popup.getView().findViewById(R.id.title)).getText().toString();
        ((DialogFragment) popup).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        return title;
    }
}
