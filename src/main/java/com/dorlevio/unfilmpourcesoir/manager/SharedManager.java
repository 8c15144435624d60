/*
 * Opens one private SharedPreferences store named STORE_NAME on the first getInstance call and
 * hands it out to callers. The key constants name the entries they read and write.
 */
package com.dorlevio.unfilmpourcesoir.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorlevio.unfilmpourcesoir.application.Application;

public class SharedManager {
    private static SharedManager sInstance;

    public static final String STORE_NAME = "1_FPCS_STORE";
    public static final String FCM_TOKEN = "FCM_TOKEN";
    public static final String FTU_SHOWN = "FTU_SHOWN";
    public static final String APP_STARTING = "APP_STARTING";

    private SharedPreferences mShared;

    private SharedManager() {
        // Needs Application.getInstance() to already hold a context before the first getInstance
        // call.
        mShared = Application.getInstance().getContext().getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    public static SharedManager getInstance() {
        if (sInstance == null) {
            sInstance = new SharedManager();
        }
        return sInstance;
    }

    public SharedPreferences getSharedPref() {
        return mShared;
    }
}
