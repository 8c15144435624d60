/*
 * Plays a trailer by loading the YouTube embed page for a Video's key in a full-screen WebView
 * with JavaScript on. Callers go through startActivity, which packs the Video into the intent as a
 * Serializable extra that onCreate reads back.
 */
package com.dorlevio.unfilmpourcesoir.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlevio.unfilmpourcesoir.model.Video;

/**
 * Plays a trailer: the video's YouTube embed page in a WebView.
 */
public class YoutubeActivity extends AppCompatActivity {

    private static final String EXTRA_VIDEO = "EXTRA_VIDEO";
    private static final String EMBED_URL = "https://www.youtube.com/embed/";

    public static void startActivity(Activity activity, Video video) {
        Intent intent = new Intent(activity, YoutubeActivity.class);
        intent.putExtra(EXTRA_VIDEO, video);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Video video = (Video) getIntent().getSerializableExtra(EXTRA_VIDEO);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl(EMBED_URL + video.getKey());
    }
}
