// Stand-in for Firebase Functions' HttpsCallableReference (firebase-functions is not served, and
// the app's server functions can't be had). The one callable the app uses, "getImdbScore"
// {imdbId}, answers {score, ratingCount} (both as strings) from the "imdb_id", "imdb_rating" and
// "imdb_votes" of the matching object of the "movies" or "series" arrays of /stubdata/tmdb.json,
// or {} for an unknown id. Any other name fails as a missing function does.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class HttpsCallableReference {
    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    /** data: an org.json JSONObject or a Map. */
    public Task<HttpsCallableResult> call(Object data) {
        if (!"getImdbScore".equals(name)) {
            return Tasks.forException(new Exception("NOT_FOUND: no function " + name));
        }
        try {
            Object imdbId = data instanceof JSONObject ? ((JSONObject) data).opt("imdbId") : ((Map<?, ?>) data).get("imdbId");
            return Tasks.forResult(new HttpsCallableResult(imdbScore(String.valueOf(imdbId))));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    private static HashMap<String, Object> imdbScore(String imdbId) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = HttpsCallableReference.class.getResourceAsStream("/stubdata/tmdb.json")) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        }
        JSONObject tmdb = new JSONObject(bytes.toString("UTF-8"));
        HashMap<String, Object> score = new HashMap<>();
        for (String kind : new String[]{"movies", "series"}) {
            JSONArray items = tmdb.optJSONArray(kind);
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (imdbId.equals(item.optString("imdb_id")) && item.has("imdb_rating")) {
                    score.put("score", String.valueOf(item.getDouble("imdb_rating")));
                    score.put("ratingCount", String.valueOf(item.getLong("imdb_votes")));
                    return score;
                }
            }
        }
        return score;
    }
}
