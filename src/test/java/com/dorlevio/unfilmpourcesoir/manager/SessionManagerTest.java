/*
 * Follows one account through a full session: it writes a profile, a favourite and premium, logs
 * out and signs in again, then reloads the profile and the favourites from the store. A final
 * logout must clear the session and the cached data in both managers.
 */
package com.dorlevio.unfilmpourcesoir.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorlevio.unfilmpourcesoir.AppTestRunner;
import com.dorlevio.unfilmpourcesoir.manager.FavoriteManager.FAVORITE_MASTER_TYPE;
import com.dorlevio.unfilmpourcesoir.manager.FavoriteManager.FAVORITE_TYPE;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class SessionManagerTest extends FirebaseTestSupport {

    @Test
    public void signInLoadsTheUserAndSignOutClearsListsAndProfile() {
        String uid = signIn("neo@example.org");
        await(ProfileManager.getInstance().updateProfile("neo", 6));
        // The favourite is added while signed in, so after the logout below it can only come back
        // through restoreFromDb.
        FavoriteManager.getInstance().add(550, FAVORITE_MASTER_TYPE.FAVORITE, FAVORITE_TYPE.MOVIE, "/550_poster.jpg", "/550_backdrop.jpg", "Fight Club", "1999-10-15");
        await(ProfileManager.getInstance().updatePremium(true, "paid"));

        // what BaseActivity does on the sign-in screen's RESULT_OK, on a fresh start
        SessionManager.getInstance().logout();
        signIn("neo@example.org");
        assertTrue(SessionManager.getInstance().isLogged());
        assertEquals(uid, SessionManager.getInstance().getUserId());
        assertTrue(await(ProfileManager.getInstance().retrieveProfile()));
        assertTrue(await(FavoriteManager.getInstance().restoreFromDb()));
        assertEquals("neo", ProfileManager.getInstance().getPseudo());
        assertTrue(ProfileManager.getInstance().isPremium());
        // The id is looked up as the string "550", although add took the int 550.
        assertTrue(FavoriteManager.getInstance().exists("550", FAVORITE_MASTER_TYPE.FAVORITE));

        SessionManager.getInstance().logout();
        assertFalse(SessionManager.getInstance().isLogged());
        // After logout getUserId is null, while the pseudo becomes an empty string.
        assertNull(SessionManager.getInstance().getUserId());
        assertTrue(FavoriteManager.getInstance().get(FAVORITE_MASTER_TYPE.FAVORITE).isEmpty());
        assertEquals("", ProfileManager.getInstance().getPseudo());
        assertFalse(ProfileManager.getInstance().isPremium());
    }
}
