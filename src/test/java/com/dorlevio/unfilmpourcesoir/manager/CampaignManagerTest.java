/*
 * Checks that CampaignManager records campaign events per device in Firestore, under campaign, the
 * campaign id, users, then the FCM token. It reads that token from shared preferences. Both events
 * land as true flags in one document, and with no stored token nothing is written.
 */
package com.dorlevio.unfilmpourcesoir.manager;

import static org.junit.Assert.assertEquals;

import com.dorlevio.unfilmpourcesoir.AppTestRunner;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Map;

@RunWith(AppTestRunner.class)
public class CampaignManagerTest extends FirebaseTestSupport {

    @Test
    public void notificationOpenedThenShared() {
        // The token keys the per-device document, so it is stored first; commit returns only after
        // the write is made.
        SharedManager.getInstance().getSharedPref().edit().putString(SharedManager.FCM_TOKEN, "device-token").commit();

        CampaignManager.getInstance().setNotificationOpened("campaign_fb_share");
        CampaignManager.getInstance().setShared("campaign_fb_share");

        // Both calls target the same document, so the shared flag must not wipe the
        // notificationOpened flag written before it.
        Map<String, Object> row = FirebaseFirestore.getInstance().collection("campaign").document("campaign_fb_share")
                .collection("users").document("device-token").get().getResult().getData();
        assertEquals(true, row.get("notificationOpened"));
        assertEquals(true, row.get("shared"));
    }

    @Test
    public void nothingIsTrackedWithoutAToken() {
        // Removing the token is the only change from the first test, so it alone must stop the
        // write.
        SharedManager.getInstance().getSharedPref().edit().remove(SharedManager.FCM_TOKEN).commit();

        CampaignManager.getInstance().setShared("campaign_fb_share");

        assertEquals(0, FirebaseFirestore.getInstance().collection("campaign").document("campaign_fb_share")
                .collection("users").get().getResult().getDocuments().size());
    }
}
