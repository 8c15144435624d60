/*
 * Sets up process-wide services when the app starts and exposes the running instance through a
 * static accessor. It builds a Picasso singleton with a memory cache it keeps for clearing later
 * and an OkHttp downloader, initializes Fresco with progressive JPEG and downsampling, and sets up
 * Stetho only when isDebug returns true. Adapters reach resources through
 * getInstance().getContext().
 */
package com.dorlevio.unfilmpourcesoir.application;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig;
import com.facebook.stetho.Stetho;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

/**
 * Application.
 */

public class Application extends android.app.Application {

    /**
     * Set at the start of onCreate; getInstance returns null before that.
     */
    private static Application sInstance;
    LruCache picassoCache;

    @Override
    public void onCreate() {
        super.onCreate();

        sInstance = this;

        // Picasso config
        Picasso.Builder builder = new Picasso.Builder(getApplicationContext());

        // Kept in a field so clearPicassoCache can empty the same cache Picasso uses.
        picassoCache = new LruCache(this);
        builder.memoryCache(picassoCache);
        builder.downloader(new OkHttp3Downloader(getApplicationContext(), Integer.MAX_VALUE));

        Picasso picasso = builder.build();
        picasso.setIndicatorsEnabled(false);
        picasso.setLoggingEnabled(true);

        // Must happen before any Picasso.get() call, which otherwise creates a default instance;
        // setting it a second time throws IllegalStateException.
        Picasso.setSingletonInstance(picasso);

        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setProgressiveJpegConfig(new SimpleProgressiveJpegConfig())
                .setResizeAndRotateEnabledForNetwork(true)
                .setDownsampleEnabled(true)
                .build();
        Fresco.initialize(this, config);


        if (isDebug()) {
            Stetho.initializeWithDefaults(this);
        }

    }

    public static Application getInstance() {
        return sInstance;
    }

    /**
     * Returns the application context, which lives as long as the process.
     */
    public Context getContext() {
        return getApplicationContext();
    }

    public void clearPicassoCache() {
        picassoCache.clear();
    }

    public boolean isDebug() {
        return false;
    }
}
