/*
 * Tests the push path under Robolectric, from the token and the message to the campaign screen.
 * MyFirebaseMessagingService takes a token or a message, and a message becomes a notification
 * whose tap intent starts SplashActivity; the splash starts MainActivity, which for the
 * campaign_fb_share type shows the share dialog fragment. The helpers must run in order: push
 * posts the notification and taps it, and openCampaign builds the splash from that tap and then
 * builds the MainActivity it launched. Firestore documents are read back through
 * FirebaseTestSupport.doc. Whether signIn ran decides whether MainActivity handles the campaign at
 * all.
 */
package com.dorlevio.unfilmpourcesoir.activity;

import static com.dorlevio.unfilmpourcesoir.manager.FirebaseTestSupport.doc;
import static com.dorlevio.unfilmpourcesoir.manager.FirebaseTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorlevio.unfilmpourcesoir.AppTestRunner;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.TestUi;
import com.dorlevio.unfilmpourcesoir.manager.ProfileManager;
import com.dorlevio.unfilmpourcesoir.manager.SharedManager;
import com.dorlevio.unfilmpourcesoir.service.MyFirebaseMessagingService;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Issue 13: the FCM token, the foreground notification and the Facebook-share campaign. */
@RunWith(AppTestRunner.class)
public class PushTest {

    /**
     * The application context, used for string resources and for the notification manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own service
     * built by Robolectric.
     */
    private final MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

    @Test
    public void newTokenIsStoredAndWrittenToTheSignedInProfile() {
        // signIn returns the uid, and the uid keys the profile document checked below.
        String uid = signIn("neo@example.org");
        service.onNewToken("device-token");
        // The profile write completes asynchronously, so the test polls, with a limit of 5, until
        // the document exists.
        TestUi.runUntil(() -> doc("profile", uid) != null, 5);

        // The token is kept locally under FCM_TOKEN as well as written to the profile.
        assertEquals("device-token", SharedManager.getInstance().getSharedPref().getString("FCM_TOKEN", null));
        Map<String, Object> profile = doc("profile", uid);
        assertEquals("device-token", profile.get("fcmToken"));
        // Firebase reports email sign-ins under the provider id password, which is the kind of
        // sign-in signIn performs.
        assertEquals("password", profile.get("provider"));
        assertNotNull(profile.get("language"));
    }

    @Test
    public void foregroundPushPostsANotificationThatOpensTheSplashWithTheType() throws Exception {
        // push returns the intent that the notification's tap started, not the notification
        // itself.
        Intent intent = push("campaign_fb_share", "Free premium", "Share the app");

        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("campaign_fb_share", intent.getStringExtra("type"));
        // The notification is looked up by the service's NOTIFICATION_ID constant.
        Notification notification = shadowOf(notificationManager()).getNotification(MyFirebaseMessagingService.NOTIFICATION_ID);
        assertEquals(app.getString(R.string.firebase_fcm_channl), notification.getChannelId());
        // The channel must be registered too, because from Android 8 a notification posted to an
        // unknown channel is not shown.
        assertNotNull(notificationManager().getNotificationChannel(notification.getChannelId()));
        assertEquals("Free premium", shadowOf(notification).getContentTitle());
    }

    @Test
    public void aMessageWithoutTypeTitleOrBodyIsIgnored() {
        // Each call leaves out one of type, title and body, and none of the three may post a
        // notification.
        service.onMessageReceived(message(null, "Free premium", "Share the app"));
        service.onMessageReceived(message("campaign_fb_share", null, "Share the app"));
        service.onMessageReceived(message("campaign_fb_share", "Free premium", null));

        // A size of 0 means the manager holds no notification at all.
        assertEquals(0, shadowOf(notificationManager()).size());
    }

    @Test
    public void campaignShareGrantsPremiumOnlyWhenTheShareSucceeds() throws Exception {
        String uid = signIn("neo@example.org");
        service.onNewToken("device-token");
        // cancelled, failed, then posted
        int[] results = {Activity.RESULT_CANCELED, Activity.RESULT_OK, Activity.RESULT_OK};
        // data[i] goes with results[i]. The second round fails through the ShareDialog.EXTRA_ERROR
        // extra even though its result code is RESULT_OK.
        Intent[] data = {null, new Intent().putExtra(ShareDialog.EXTRA_ERROR, "offline"), null};
        for (int i = 0; i < results.length; i++) {
            // Each round replays the whole push and tap, so the dialog is opened afresh every
            // time.
            MainActivity main = openCampaign(push("campaign_fb_share", "Free premium", "Share the app"));
            TextView title = shareDialog(main).getDialog().findViewById(R.id.title);
            assertEquals(app.getString(R.string.push_fb_share_title), title.getText().toString());
            // The rate button starts the share. Its link, logged under the ShareDialog tag, must
            // end with the app's store page for its own package name.
            shareDialog(main).getDialog().findViewById(R.id.rate).performClick();
            assertTrue(ShadowLog.getLogsForTag("ShareDialog").get(0).msg.endsWith("details?id=" + app.getPackageName()));
            // Opening the campaign marks notificationOpened under
            // campaign/campaign_fb_share/users, in a document keyed by the FCM token rather than
            // by the uid.
            assertEquals(true, doc("campaign/campaign_fb_share/users", "device-token").get("notificationOpened"));

            // Hands the share result to the activity the way the Facebook SDK does when the share
            // screen returns.
            main.onActivityResult(ShareDialog.REQUEST_CODE, results[i], data[i]);
            // Runs the work that the result handling posted to the main looper.
            shadowOf(main.getMainLooper()).idle();
            // Rounds 0 and 1 must grant nothing. Round 2's grant is checked after the loop because
            // the premium write finishes asynchronously.
            if (i < 2) {
                assertNull(doc("campaign/campaign_fb_share/users", "device-token").get("shared"));
                assertFalse(ProfileManager.getInstance().isPremium());
            }
            // Clears the log, so that get(0) in the next round reads that round's share entry.
            ShadowLog.clear();
        }
        // isPremium turns true only once the asynchronous profile update has completed, so the
        // test polls for it.
        TestUi.runUntil(() -> ProfileManager.getInstance().isPremium());
        assertEquals("fb_share", doc("profile", uid).get("premiumType"));
        assertEquals(true, doc("campaign/campaign_fb_share/users", "device-token").get("shared"));
        // Sharing must also have logged the FB_SHARE_THE_APP_BUTTON analytics event.
        assertTrue(FirebaseAnalytics.getLoggedEvents().stream().anyMatch(e -> e.first.equals("FB_SHARE_THE_APP_BUTTON")));
    }

    @Test
    public void aShareWhosePremiumCannotBeSavedSaysSo() throws Exception {
        signIn("neo@example.org");
        // Stores a token, because the campaign documents are keyed by it.
        service.onNewToken("device-token");
        MainActivity main = openCampaign(push("campaign_fb_share", "Free premium", "Share the app"));
        shareDialog(main).getDialog().findViewById(R.id.rate).performClick();
        // the account is signed out by the time the share comes back
        FirebaseAuth.getInstance().signOut();

        // The share succeeds, but the premium can no longer be saved to a profile.
        main.onActivityResult(ShareDialog.REQUEST_CODE, Activity.RESULT_OK, null);
        // The toast appears only after the failed write comes back, so the test polls for it.
        TestUi.runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.error_generic), ShadowToast.getTextOfLatestToast());
        assertFalse(ProfileManager.getInstance().isPremium());
    }

    @Test
    public void signedOutTheCampaignIsNotHandled() throws Exception {
        // Signed out, the splash-to-main chain still runs, but MainActivity shows no share dialog.
        MainActivity main = openCampaign(push("campaign_fb_share", "Free premium", "Share the app"));

        assertNull(shareDialog(main));
    }

    @Test
    public void aPushOfAnotherTypeDoesNotReplayTheCampaign() throws Exception {
        signIn("neo@example.org");
        // A first campaign tap comes before a push of another type, so the test can show that the
        // earlier type is not reused.
        openCampaign(push("campaign_fb_share", "Free premium", "Share the app"));

        MainActivity main = openCampaign(push("news", "New films", "Tonight's picks"));

        assertNull(shareDialog(main));
    }

    /** Delivers a foreground push, taps the notification it posts and returns the activity started. */
    private Intent push(String type, String title, String body) throws PendingIntent.CanceledException {
        service.onMessageReceived(message(type, title, body));
        // Sending the content intent stands for the user's tap. It throws CanceledException if the
        // PendingIntent was cancelled.
        shadowOf(notificationManager()).getNotification(MyFirebaseMessagingService.NOTIFICATION_ID).contentIntent.send();
        // getNextStartedActivity removes the intent from Robolectric's queue, so each started
        // activity is returned once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A message as FCM hands it to the service: data keys, and the notification's gcm.n.* keys. */
    private static RemoteMessage message(String type, String title, String body) {
        Bundle bundle = new Bundle();
        // A gcm.n.e value of 1 makes RemoteMessage read the gcm.n.* keys as a notification
        // payload, so getNotification() gives the title and body.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", title);
        bundle.putString("gcm.n.body", body);
        bundle.putString("type", type);
        // Without a type the data still carries one key, so the message is ignored because the
        // type is missing, not because the data is empty.
        if (type == null) {
            bundle.putString("campaign", "none");
        }
        return new RemoteMessage(bundle);
    }

    /** The notification's tap: the splash runs, then the MainActivity it starts. */
    private static MainActivity openCampaign(Intent tap) {
        // setup() takes the splash through create, start and resume. The MainActivity it starts
        // may come later, so the test waits with peek, which leaves the intent queued.
        Robolectric.buildActivity(SplashActivity.class, tap).setup();
        TestUi.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10);
        // This call does take the intent off the queue, so the intent's extras reach the
        // MainActivity built next.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Lets fragment transactions posted during MainActivity's startup finish before
        // shareDialog looks for the dialog.
        shadowOf(main.getMainLooper()).idle();
        return main;
    }

    private static DialogFragment shareDialog(MainActivity main) {
        // Returns null when no dialog was shown. The signed-out test and the other-type test rely
        // on that null.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("RateTheAppDialogFragment");
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
