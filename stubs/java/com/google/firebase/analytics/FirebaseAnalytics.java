// Stand-in for Firebase Analytics (firebase-analytics is not served): keeps every event it is
// given, name and parameters, in memory, where tests read them (getLoggedEvents).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Each logged event goes into one static list with a copy of its Bundle and stays there until
 * clearLoggedEvents. Any event name is stored, whereas Firebase Analytics drops events whose names
 * break its naming rules.
 */
public class FirebaseAnalytics {

    public static final class Event {
        public static final String VIEW_ITEM = "view_item";
        public static final String APP_OPEN = "app_open";
        public static final String LOGIN = "login";
        public static final String SEARCH = "search";

        private Event() {
        }
    }

    public static final class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
        public static final String ORIGIN = "origin";
        public static final String DESTINATION = "destination";
        public static final String LOCATION = "location";
        public static final String SOURCE = "source";
        public static final String AFFILIATION = "affiliation";
        public static final String METHOD = "method";
        public static final String SEARCH_TERM = "search_term";

        private Param() {
        }
    }

    private static FirebaseAnalytics sInstance;
    private static final List<Pair<String, Bundle>> sEvents = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) sInstance = new FirebaseAnalytics();
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        synchronized (sEvents) {
            sEvents.add(Pair.create(name, params == null ? new Bundle() : new Bundle(params)));
        }
    }

    /** The events logged so far, oldest first (name, parameters). */
    public static List<Pair<String, Bundle>> getLoggedEvents() {
        synchronized (sEvents) {
            return new ArrayList<>(sEvents);
        }
    }

    /** For tests: forgets the events logged so far. */
    public static void clearLoggedEvents() {
        synchronized (sEvents) {
            sEvents.clear();
        }
    }
}
