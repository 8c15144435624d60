/*
 * Checks which analytics events are logged and with which parameters, reading them back from
 * FirebaseAnalytics.getLoggedEvents in the order they were sent. Events come from direct
 * TrackManager calls and also from FavoriteManager.add.
 */
package com.dorlevio.unfilmpourcesoir.manager;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.util.Pair;

import com.dorlevio.unfilmpourcesoir.AppTestRunner;
import com.dorlevio.unfilmpourcesoir.manager.FavoriteManager.FAVORITE_MASTER_TYPE;
import com.dorlevio.unfilmpourcesoir.manager.FavoriteManager.FAVORITE_TYPE;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

@RunWith(AppTestRunner.class)
public class TrackManagerTest extends FirebaseTestSupport {

    @Test
    public void analyticsEventsAreRecorded() {
        signIn("neo@example.org");
        TrackManager.getInstance().sendLogin("password");
        // The page name gets a prefix: HOME is logged as PAGE_HOME.
        TrackManager.getInstance().sendOpenPage("HOME");
        // Adding to a list logs ADD_ plus the list type, with the int id logged as the string
        // "550" and the media type's name as the content type.
        FavoriteManager.getInstance().add(550, FAVORITE_MASTER_TYPE.WATCH_LATER, FAVORITE_TYPE.MOVIE, "", "", "Fight Club", "");

        List<Pair<String, Bundle>> events = FirebaseAnalytics.getLoggedEvents();
        // A count of exactly three shows that the signIn helper logs no event of its own.
        assertEquals(3, events.size());
        assertEquals(FirebaseAnalytics.Event.LOGIN, events.get(0).first);
        assertEquals("password", events.get(0).second.getString(FirebaseAnalytics.Param.METHOD));
        assertEquals("PAGE_HOME", events.get(1).first);
        assertEquals("ADD_WATCH_LATER", events.get(2).first);
        assertEquals("550", events.get(2).second.getString(FirebaseAnalytics.Param.ITEM_ID));
        assertEquals("MOVIE", events.get(2).second.getString(FirebaseAnalytics.Param.CONTENT_TYPE));
    }

    @Test
    public void thePurchaseLinkEventKeepsTheItemAndTheUser() {
        String uid = signIn("neo@example.org");
        TrackManager.getInstance().sendGotoAmazon("550", "Fight Club", "MOVIE");

        Pair<String, Bundle> event = FirebaseAnalytics.getLoggedEvents().get(0);
        assertEquals("GO_TO_AMAZON", event.first);
        assertEquals("550", event.second.getString(FirebaseAnalytics.Param.ITEM_ID));
        // The event also carries the signed-in uid under the custom USER_ID key.
        assertEquals(uid, event.second.getString("USER_ID"));
    }
}
