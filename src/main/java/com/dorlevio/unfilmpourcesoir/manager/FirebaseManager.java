/*
 * Wraps three Firebase callable functions, "search", "getAllocineId" and "getImdbScore", behind
 * one shared FirebaseFunctions client. Each method builds a JSON payload, calls the function, and
 * casts the returned data to an ArrayList or HashMap in a continuation.
 */
package com.dorlevio.unfilmpourcesoir.manager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseManager {

    private static FirebaseManager sInstance;

    private FirebaseFunctions mFunctions;

    private FirebaseManager() {
        this.mFunctions = FirebaseFunctions.getInstance();
    }

    public static FirebaseManager getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseManager();
        }
        return sInstance;
    }

    public Task<ArrayList> search(String value) {
        // String.valueOf turns a null value into the text "null", so a query is always sent. If
        // building the object fails, an empty query is tried instead; if that also fails, data is
        // still null when the call is made.
        JSONObject data = null;
        try {
            data = new JSONObject().put("query", String.valueOf(value));
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                data = new JSONObject("{query : \"\"}");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return this.mFunctions
                .getHttpsCallable("search")
                .call(data)
                .continueWith(task -> (ArrayList) task.getResult().getData());
    }

    public Task<HashMap> getAllocineId(String value) {
        try {
            // The value is pasted into JSON text as is, so it must form a valid JSON value. When
            // parsing fails, this method returns null instead of a Task, and callers must check
            // for that.
            JSONObject data = new JSONObject("{tmdbId : "+value+"}");

            return this.mFunctions
                    .getHttpsCallable("getAllocineId")
                    .call(data)
                    .continueWith(task -> (HashMap) task.getResult().getData());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Task<HashMap> getImdbScore(String value) {
        try {
            JSONObject data = new JSONObject("{imdbId : "+value+"}");

            return this.mFunctions
                    .getHttpsCallable("getImdbScore")
                    .call(data)
                    .continueWith(task -> (HashMap) task.getResult().getData());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
