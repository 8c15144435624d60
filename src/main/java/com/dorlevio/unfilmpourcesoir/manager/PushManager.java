/*
 * Holds push-notification state as a single instance, created on the first getInstance call.
 * handlePush reads an incoming Intent's extras into a push-activated flag and a push type, and
 * other code reads them back through the getters. setPushActivated lets callers set or clear the
 * flag directly after handling.
 */
package com.dorlevio.unfilmpourcesoir.manager;

import android.content.Intent;
import android.os.Bundle;

public class PushManager {
  private static PushManager sInstance;

  public static final String ARG_PUSH_TYPE = "type";

  public enum PUSH_TYPE {
    CAMPAIGN_FB_SHARE
  }

  private PUSH_TYPE type;
  private boolean isPushActivated;

  private PushManager() { }

  public static PushManager getInstance() {
    if (sInstance == null) {
      sInstance = new PushManager();
    }
    return sInstance;
  }

  /**
   * The flag turns on only when the extras contain the type key. A value other than
   * "campaign_fb_share" still sets the flag, with no type.
   */
  public void handlePush(Intent intent) {
    if (intent != null) {
      Bundle extras = intent.getExtras();
      if (extras != null && extras.containsKey(PushManager.ARG_PUSH_TYPE)) {
        isPushActivated = true;
        String pushType = extras.getString(PushManager.ARG_PUSH_TYPE);
        type = pushType.equals("campaign_fb_share") ? PUSH_TYPE.CAMPAIGN_FB_SHARE : null;
      } else {
        // The type field is left untouched here and at the outer else, so getType can still return
        // the value from an earlier push while the flag is false.
        isPushActivated = false;
      }
    } else {
      isPushActivated = false;
    }
  }

  public boolean isPushActivated() {
    return isPushActivated;
  }

  public void setPushActivated(boolean pushActivated) {
    isPushActivated = pushActivated;
  }

  public PUSH_TYPE getType() {
    return type;
  }
}
