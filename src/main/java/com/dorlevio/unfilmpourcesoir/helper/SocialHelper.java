/*
 * Each public method resolves a URL from string resources and passes it to openPage, so the system
 * chooses whichever installed app or browser can view that link.
 */
package com.dorlevio.unfilmpourcesoir.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dorlevio.unfilmpourcesoir.R;

/**
 * Opens the app's pages on the social networks and on the store, each with an ACTION_VIEW intent.
 */
public class SocialHelper {

    public static void startFbPageIntent(Activity activity) {
        openPage(activity, activity.getString(R.string.social_facebook_url));
    }

    public static void startTwitterPage(Activity activity) {
        openPage(activity, activity.getString(R.string.social_twitter_url));
    }

    public static void startInstaPage(Activity activity) {
        openPage(activity, activity.getString(R.string.social_instagram_url));
    }

    public static void openPlaystorePage(Activity activity) {
        // The store URL resource is a prefix completed with this app's package name, so the page
        // always matches the package of the running build.
        openPage(activity, activity.getString(R.string.playstore_url) + activity.getPackageName());
    }

    private static void openPage(Activity activity, String url) {
        // ACTION_VIEW with a parsed Uri lets Android pick the handler by the URL's scheme and
        // host.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
