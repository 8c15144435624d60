/*
 * Sends Firebase Analytics events through a single instance bound to the Application context. Each
 * send method builds a Bundle of parameters and calls logEvent, and skips everything when the
 * analytics field is null. The premium, rate, share and Amazon events also read SessionManager and
 * ProfileManager at call time. They add the signed-in state, the FCM token and, only when a user
 * is signed in, the user id.
 */
package com.dorlevio.unfilmpourcesoir.manager;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorlevio.unfilmpourcesoir.application.Application;

public class TrackManager {
  private static TrackManager sInstance;
  private FirebaseAnalytics mFirebaseAnalytics;

  private TrackManager() {
    mFirebaseAnalytics = FirebaseAnalytics.getInstance(Application.getInstance().getContext());
  }

  public static TrackManager getInstance() {
    if (sInstance == null) {
      sInstance = new TrackManager();
    }
    return sInstance;
  }

  public void sendItemViewed(String id, String name, String type) {
    if (mFirebaseAnalytics != null) {
      Bundle bundle = new Bundle();
      bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
      bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
      bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);

      mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }
  }

  /**
   * Logged under the same VIEW_ITEM event as sendItemViewed. It is told apart only by its ORIGIN
   * and DESTINATION parameters. The standard keys carry other meanings here: type goes under
   * LOCATION and trigger under CONTENT_TYPE.
   */
  public void sendItemRecommendedViewed(String origin, String dest, String name, String type, String trigger) {
    if (mFirebaseAnalytics != null) {
      Bundle bundle = new Bundle();
      bundle.putString(FirebaseAnalytics.Param.ORIGIN, origin);
      bundle.putString(FirebaseAnalytics.Param.DESTINATION, dest);
      bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
      bundle.putString(FirebaseAnalytics.Param.LOCATION, type);
      bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, trigger);

      mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }
  }

  public void sendAppOpen() {
    if (mFirebaseAnalytics != null) {
      Bundle bundle = new Bundle();
      // APP_OPEN carries no parameters, only an empty bundle.
      mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, bundle);
    }
  }

  public void sendOpenPage(String name) {
    if (mFirebaseAnalytics != null) {
      Bundle bundle = new Bundle();
      // The event name is built from the argument, so "HOME" logs the event "PAGE_HOME".
      mFirebaseAnalytics.logEvent("PAGE_" + name, bundle);
    }
  }

  public void sendPremiumButtonClicked() {
    if (mFirebaseAnalytics != null) {
      Bundle bundle = new Bundle();
      // SOURCE holds "LOGGED" or "NO_LOGGED", and AFFILIATION carries the FCM token from
      // ProfileManager.
      bundle.putString(FirebaseAnalytics.Param.SOURCE, SessionManager.getInstance().isLogged() ? "LOGGED" : "NO_LOGGED");
      bundle.putString(FirebaseAnalytics.Param.AFFILIATION, ProfileManager.getInstance().getFcmToken());
      if (SessionManager.getInstance().isLogged()) {
        // ITEM_ID holds the user id, not an item id, and is only added when signed in.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, SessionManager.getInstance().getUserId());
      }
      mFirebaseAnalytics.logEvent("PREMIUM_BUTTON", bundle);
    }
  }

  /**
   * Sends the same payload as sendPremiumButtonClicked, and only the event name differs.
   */
  public void sendRateTheAppButtonClicked() {
    if (mFirebaseAnalytics != null) {
      Bundle bundle = new Bundle();
      bundle.putString(FirebaseAnalytics.Param.SOURCE, SessionManager.getInstance().isLogged() ? "LOGGED" : "NO_LOGGED");
      bundle.putString(FirebaseAnalytics.Param.AFFILIATION, ProfileManager.getInstance().getFcmToken());
      if (SessionManager.getInstance().isLogged()) {
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, SessionManager.getInstance().getUserId());
      }
      mFirebaseAnalytics.logEvent("RATE_THE_APP_BUTTON", bundle);
    }
  }

  public void sendFbShareButton() {
    if (mFirebaseAnalytics != null) {
      Bundle bundle = new Bundle();
      // Uses the SharedManager.FCM_TOKEN string as the parameter name instead of an analytics
      // constant.
      bundle.putString(SharedManager.FCM_TOKEN, ProfileManager.getInstance().getFcmToken());
      if (SessionManager.getInstance().isLogged()) {
        bundle.putString("USER_ID", SessionManager.getInstance().getUserId());
      }
      mFirebaseAnalytics.logEvent("FB_SHARE_THE_APP_BUTTON", bundle);

    }
  }

  public void sendLogin(String method) {
    if (mFirebaseAnalytics != null) {
      Bundle bundle = new Bundle();
      bundle.putString(FirebaseAnalytics.Param.METHOD, method);
      mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
    }
  }

  public void sendSearch(String text) {
    if (mFirebaseAnalytics != null) {
      Bundle bundle = new Bundle();
      bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, text);
      mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
    }
  }

  public void sendAddToFavWatchLib(String id, String name, String type, FavoriteManager.FAVORITE_MASTER_TYPE master_type) {
    if (mFirebaseAnalytics != null) {
      Bundle bundle = new Bundle();
      bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
      bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
      bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
      // The event name follows master_type: FAVORITE gives ADD_FAVORITE, WATCH_LATER gives
      // ADD_WATCH_LATER, LIBRARY gives ADD_LIBRARY and EPISODE_SEEN gives EPISODE_SEEN.
      String event_name = "";
      if (master_type == FavoriteManager.FAVORITE_MASTER_TYPE.FAVORITE) {
        event_name = "ADD_FAVORITE";
      } else if (master_type == FavoriteManager.FAVORITE_MASTER_TYPE.WATCH_LATER) {
        event_name = "ADD_WATCH_LATER";
      } else if (master_type == FavoriteManager.FAVORITE_MASTER_TYPE.LIBRARY) {
        event_name = "ADD_LIBRARY";
      } else if (master_type == FavoriteManager.FAVORITE_MASTER_TYPE.EPISODE_SEEN) {
        event_name = "EPISODE_SEEN";
      }
      mFirebaseAnalytics.logEvent(event_name, bundle);
    }
  }

  /**
   * ITEM_ID carries the item id. When a user is signed in, the user id goes under USER_ID, as in
   * sendFbShareButton.
   */
  public void sendGotoAmazon(String id, String name, String type) {
    if (mFirebaseAnalytics != null) {
      Bundle bundle = new Bundle();
      bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
      bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
      bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
      // AFFILIATION carries the FCM token, as in the premium and rate events.
      bundle.putString(FirebaseAnalytics.Param.AFFILIATION, ProfileManager.getInstance().getFcmToken());
      if (SessionManager.getInstance().isLogged()) {
        bundle.putString("USER_ID", SessionManager.getInstance().getUserId());
      }

      mFirebaseAnalytics.logEvent("GO_TO_AMAZON", bundle);
    }
  }

  /**
   * The parameters come in the order id, type, name, unlike sendItemViewed's id, name, type, so
   * callers must match this order.
   */
  public void sendViewVideo(String id, String type, String name) {
    if (mFirebaseAnalytics != null) {
      Bundle bundle = new Bundle();
      bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
      bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
      bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
      mFirebaseAnalytics.logEvent("VIEW_YOUTUBE", bundle);
    }
  }

  public void sendSocialNetwork(String name) {
    if (mFirebaseAnalytics != null) {
      Bundle bundle = new Bundle();
      bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, name);
      // The network name goes under CONTENT_TYPE, with the lowercase event name "join_group".
      mFirebaseAnalytics.logEvent("join_group", bundle);
    }
  }
}
