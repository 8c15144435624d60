package com.dorlevio.unfilmpourcesoir.retrofit;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.application.Application;

import java.io.IOException;
import java.net.URLDecoder;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {

    private static final String TMDB_URL = "https://api.themoviedb.org/";
    private static final String ALLOCINE_URL = "http://api.allocine.fr/";
    private static final String WIKIDATA_URL = "https://query.wikidata.org/";
    /** System property that, when set, points every service at one host (e.g. a local stand-in). */
    public static final String API_URL_SETTING = "unfilmpourcesoir.api.url";

    private RetrofitManager(){
    }

    /**
     * Builds a new OkHttpClient and Retrofit instance on each call. Each service interface gets
     * its own base URL and query rewriting.
     */
    public static <T> T getClient (final Class<T> serviceClass){

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                HttpUrl originalUrl = original.url();

                String modifiedUrl;
                // TMDB and Allocine calls get their credential added as a query parameter to every
                // request, so interface methods must not declare api_key or partner themselves.
                if (serviceClass == TMDBInterface.class || serviceClass == AllocineInterface.class) {
                    HttpUrl.Builder urlBuilder = originalUrl.newBuilder();
                    // Getting parameter
                    String parameterName = serviceClass == TMDBInterface.class ? "api_key" : serviceClass == AllocineInterface.class ? "partner" : "";
                    // Stays empty only for classes outside the two checked above, which never
                    // reach this branch.
                    String parameterValue = "";
                    if (serviceClass == TMDBInterface.class){
                        parameterValue =  Application.getInstance().getApplicationContext().getString(R.string.tmdb_key);
                    } else if (serviceClass == AllocineInterface.class){
                        parameterValue =  Application.getInstance().getApplicationContext().getString(R.string.allocine_partner_key);
                    }

                    // Modifying url
                    modifiedUrl = urlBuilder
                            .addQueryParameter(parameterName, parameterValue)
                            .build()
                            .toString();
                } else {
                    // Other services, such as WikiData, get no credential. Their URL is rebuilt
                    // from its percent-decoded UTF-8 text.
                    modifiedUrl = URLDecoder.decode(originalUrl.newBuilder()
                            .build()
                            .toString(), "UTF-8");
                }


                Request modified = original.newBuilder()
                        .url(modifiedUrl)
                        .build();

                return chain.proceed(modified);
            }
        });

        // Added as a network interceptor, so it runs after the application interceptor above and
        // shows the request with the added key. It is enabled only in debug builds.
        if (Application.getInstance().isDebug())
            builder.addNetworkInterceptor(new StethoInterceptor());
        // Without the host setting, an interface not listed here gets an empty base URL, which Retrofit rejects when
        // building.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty(API_URL_SETTING, serviceClass == TMDBInterface.class ? TMDB_URL : serviceClass == AllocineInterface.class ? ALLOCINE_URL : serviceClass == WikiDataInterface.class ? WIKIDATA_URL : ""))
                .addConverterFactory(GsonConverterFactory.create())
                .client(builder.build())
                .build().create(serviceClass);
    }
}
