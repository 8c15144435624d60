// Stand-in for the AlloCiné client library of com.github.florent37 (not served): only what the
// app calls. It asks the AlloCiné stand-in endpoints (stubserver.StubServer) for a movie's or a
// series' statistics over HTTP, through the OkHttpClient it is given. The host is the
// RetrofitManager.API_URL_SETTING system property (the app's own host setting), else AlloCiné's.
package com.github.florent37.allocineapi.service;

import com.dorlevio.unfilmpourcesoir.retrofit.RetrofitManager;
import com.github.florent37.allocineapi.model.Movie;
import com.github.florent37.allocineapi.model.Tvseries;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;

import io.reactivex.Observable;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AllocineApi {

    public enum Profile {MEDIUM}

    private final OkHttpClient client;

    public AllocineApi(OkHttpClient client) {
        this.client = client;
    }

    public Observable<Movie> movie(String code, Profile profile) {
        return Observable.fromCallable(() -> get("movie", code, profile, Movie.class));
    }

    public Observable<Tvseries> tvserie(String code, Profile profile) {
        return Observable.fromCallable(() -> get("tvseries", code, profile, Tvseries.class));
    }

    /**
     * GET rest/v3/{type}?code=&profile=&format=json, whose answer holds the item under {type}.
     */
    private <T> T get(String type, String code, Profile profile, Class<T> itemClass) throws IOException {
        HttpUrl url = HttpUrl.get(System.getProperty(RetrofitManager.API_URL_SETTING, "http://api.allocine.fr/"))
                .newBuilder().addPathSegments("rest/v3/" + type)
                .addQueryParameter("code", code)
                .addQueryParameter("profile", profile.name().toLowerCase())
                .addQueryParameter("format", "json")
                .build();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("AlloCiné answered " + response.code() + " for " + type + " " + code);
            }
            JsonObject body = new Gson().fromJson(response.body().string(), JsonObject.class);
            return new Gson().fromJson(body.get(type), itemClass);
        }
    }
}
