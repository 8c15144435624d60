/*
 * Exercises ProfileManager's reads and writes against Firestore as a signed-in user, mostly
 * through await, which subscribes, runs the main looper and returns the single Boolean. Where a
 * test must prove a value reached the store, the write is followed by clearAll and
 * retrieveProfile. Other tests check the defaults before any profile exists, the failures when the
 * collection is refused, what logout resets, and the query that finds who holds a pseudo.
 */
package com.dorlevio.unfilmpourcesoir.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorlevio.unfilmpourcesoir.AppTestRunner;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Date;
import java.util.List;
import java.util.Map;

import io.reactivex.observers.TestObserver;

@RunWith(AppTestRunner.class)
public class ProfileManagerTest extends FirebaseTestSupport {

    /**
     * JUnit builds a new test instance for each test method, so this singleton is fetched again
     * for every test.
     */
    private final ProfileManager profile = ProfileManager.getInstance();

    @Test
    public void readTheProfileThenUpdatePseudoAndAvatar() {
        String uid = signIn("bob.smith@example.org");
        // No profile document exists yet, and retrieveProfile still emits true.
        assertTrue(await(profile.retrieveProfile()));
        // no profile yet: the pseudo comes from the e-mail, the avatar is the default one
        assertEquals("Bob.smith", profile.getPseudo());
        assertEquals(3, profile.getAvatarId());

        assertTrue(await(profile.updateProfile("morpheus", 7)));
        // clearAll drops the in-memory values, so the following reads can only pass if
        // retrieveProfile brings them back from the store.
        profile.clearAll();
        assertTrue(await(profile.retrieveProfile()));

        assertEquals("morpheus", profile.getPseudo());
        assertEquals(7, profile.getAvatarId());
        // The document is keyed by the uid and also stores it in its userId field.
        assertEquals(uid, doc("profile", uid).get("userId"));
    }

    @Test
    public void updateTheSettingsFlags() {
        signIn("neo@example.org");
        // A pseudo is written first, so the check at the end shows that the settings update leaves
        // it unchanged.
        await(profile.updateProfile("neo", 1));

        // The asserts below fix the argument order of the three-boolean overload: popularity
        // first, notifications, adult content.
        assertTrue(await(profile.updateProfile(false, false, true)));
        profile.clearAll();
        await(profile.retrieveProfile());

        assertFalse(profile.isPopularityFirst());
        assertFalse(profile.isNotificationEnabled());
        assertTrue(profile.isAdultEnabled());
        assertEquals("neo", profile.getPseudo());
    }

    @Test
    public void setPremiumThroughUpdatePremium() {
        String uid = signIn("neo@example.org");
        await(profile.retrieveProfile());
        assertFalse(profile.isPremium());

        assertTrue(await(profile.updatePremium(true, "paid")));
        await(profile.retrieveProfile());

        assertTrue(profile.isPremium());
        // Besides the flag, the document keeps the premium type and a timestamp that reads back as
        // a java.util.Date.
        Map<String, Object> stored = doc("profile", uid);
        assertEquals("paid", stored.get("premiumType"));
        assertTrue(stored.get("timestamp") instanceof Date);
    }

    /** Denied by the rules, each write and the read report their failure. */
    @Test
    public void deniedProfileWritesAndReadFail() {
        signIn("neo@example.org");
        // From here on, every read and write on the profile collection is refused.
        FirebaseFirestore.getInstance().denyForTests("profile");

        // test() is used instead of await, because await asserts that there are no errors; all
        // three calls are subscribed before a single idle.
        TestObserver<Boolean> update = profile.updateProfile("neo", 1).test();
        TestObserver<Boolean> token = profile.updateFcmTokenLgProvider("neo-phone", "password", "fr").test();
        TestObserver<Boolean> read = profile.retrieveProfile().test();
        idle();

        // The writes must fail without first emitting a value; for the read, only the error is
        // checked.
        update.assertNoValues().assertError(Exception.class);
        token.assertNoValues().assertError(Exception.class);
        read.assertError(Exception.class);
    }

    @Test
    public void logoutForgetsTheAvatarAndTheToken() {
        signIn("neo@example.org");
        await(profile.updateProfile("neo", 7));
        await(profile.updateFcmTokenLgProvider("neo-phone", "password", "fr"));
        await(profile.retrieveProfile());
        assertEquals("neo-phone", profile.getFcmToken());

        // logout resets the fields without any idle: the avatar goes back to the default 3 and the
        // token to an empty string.
        SessionManager.getInstance().logout();

        assertEquals(3, profile.getAvatarId());
        assertEquals("", profile.getFcmToken());
    }

    /** AvatarFragment's check: a pseudo is free when no profile holds it. */
    @Test
    public void pseudoUniquenessQuery() {
        String trinity = signIn("trinity@example.org");
        await(profile.updateProfile("trinity", 2));
        // A second user signs in afterwards, so the query has to find profiles other than the
        // current user's.
        SessionManager.getInstance().logout();
        signIn("neo@example.org");

        // The match's document id is the owner's uid, the same key updateProfile wrote under.
        List<DocumentSnapshot> taken = FirebaseFirestore.getInstance().collection("profile").whereEqualTo("pseudo", "trinity").get().getResult().getDocuments();
        assertEquals(1, taken.size());
        assertEquals(trinity, taken.get(0).getId());
        // An empty result means that no profile holds the pseudo.
        assertTrue(FirebaseFirestore.getInstance().collection("profile").whereEqualTo("pseudo", "morpheus").get().getResult().getDocuments().isEmpty());
    }
}
