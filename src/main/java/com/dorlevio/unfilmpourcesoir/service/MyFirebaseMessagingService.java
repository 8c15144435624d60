/*
 * Handles Firebase Cloud Messaging. Each new device token is stored and, for a signed-in user,
 * sent through ProfileManager. Incoming messages become a system notification only when the data
 * has a type and the notification part has both a title and a body. Tapping the notification opens
 * SplashActivity with that type as an extra. The channel is created at send time.
 */
package com.dorlevio.unfilmpourcesoir.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.activity.SplashActivity;
import com.dorlevio.unfilmpourcesoir.helper.LanguageHelper;
import com.dorlevio.unfilmpourcesoir.manager.ProfileManager;
import com.dorlevio.unfilmpourcesoir.manager.SessionManager;
import com.dorlevio.unfilmpourcesoir.manager.SharedManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "1FPCS";
    /**
     * Every notification uses one fixed id, so a new message replaces the one still shown instead
     * of stacking.
     */
    public static final int NOTIFICATION_ID = 9999;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Save the device fcm token in sharedManager
        SharedManager.getInstance().getSharedPref().edit().putString("FCM_TOKEN", token).apply();
        // The token is saved before this check, so it is kept even when signed out. Only the first
        // provider is sent, and the empty check on providers guards that get(0).
        if (SessionManager.getInstance().isLogged()
                && !TextUtils.isEmpty(token)
                && SessionManager.getInstance().getCurrentFirebaseUser().getProviders() != null
                && !SessionManager.getInstance().getCurrentFirebaseUser().getProviders().isEmpty()) {

            // Update the user profile if he is logged
            ProfileManager.getInstance().updateFcmTokenLgProvider(token, SessionManager.getInstance().getCurrentFirebaseUser().getProviders().get(0), LanguageHelper.getDeviceLanguage().toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {}, error -> {});
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A data-only message has no notification block, so it is dropped here.
        if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0 &&
                remoteMessage.getData().containsKey("type") && remoteMessage.getNotification() != null &&
                !TextUtils.isEmpty(remoteMessage.getNotification().getBody()) && !TextUtils.isEmpty(remoteMessage.getNotification().getTitle())){
            String type = remoteMessage.getData().get("type");
            String body = remoteMessage.getNotification().getBody();
            sendNotification(remoteMessage.getNotification().getTitle(), body, type);
        }
    }

    private void sendNotification(String title, String messageBody, String type) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("type", type);
        // If the splash screen is already in the task, activities above it are closed rather than
        // another copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent fire once, and every notification shares request
        // code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // One resource id serves both the builder and the channel below, which keeps them matched.
        String channelId = getString(R.string.firebase_fcm_channl);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists leaves it unchanged, so repeating this on
            // each message does not reset user settings.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "aMovieForTonight",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }
}
