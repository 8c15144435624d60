// Stand-in for the Facebook SDK's ShareDialog (Facebook, an outside social service, is not
// rebuilt). show() starts nothing outside the app: it logs the link and waits for the share's
// answer, which only arrives as an activity result with REQUEST_CODE handed to the registered
// CallbackManager (a test delivers it): RESULT_OK is a posted share, unless the data carries
// EXTRA_ERROR (an error); any other result code is a cancelled share. Nothing is ever shared or
// answered by the stand-in itself.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static final int REQUEST_CODE = 0xface;
    public static final String EXTRA_ERROR = "error_message";
    private static final String TAG = "ShareDialog";

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;
    private boolean sharing;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Only links can be shared. */
    public static boolean canShow(Class<?> contentType) {
        return ShareLinkContent.class.isAssignableFrom(contentType);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
        ((CallbackManager.Registry) callbackManager).register(REQUEST_CODE, this::onActivityResult);
    }

    public void show(ShareLinkContent content) {
        if (content.getContentUrl() == null) {
            throw new FacebookException("Nothing to share: the link is missing.");
        }
        Log.i(TAG, "Share on Facebook from " + activity.getLocalClassName() + ": " + content.getContentUrl());
        sharing = true;
    }

    private boolean onActivityResult(int resultCode, Intent data) {
        if (!sharing) {
            return false;
        }
        sharing = false;
        if (callback == null) {
            return true;
        }
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
        } else if (data != null && data.hasExtra(EXTRA_ERROR)) {
            callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
        } else {
            callback.onSuccess(new Sharer.Result());
        }
        return true;
    }
}
