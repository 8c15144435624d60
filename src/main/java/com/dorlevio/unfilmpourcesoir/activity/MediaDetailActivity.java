/*
 * Opens movie or series detail screens and limits how many of them pile up. A static counter,
 * shared by every instance in the process, rises on each launch and falls when a detail screen
 * finishes. Once a launch made from a detail screen pushes the counter past the limit, the
 * launching screen finishes itself. onCreate shows a MediaDetailsFragment in the generic layout.
 */
package com.dorlevio.unfilmpourcesoir.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.fragment.details.MediaDetailsFragment;
import com.dorlevio.unfilmpourcesoir.helper.ConfigHelper;
import com.dorlevio.unfilmpourcesoir.model.Movie;

public class MediaDetailActivity extends BaseActivity {

    public static final String EXTRA_MOVIE_ITEM = "EXTRA_MOVIE_ITEM";
    public static final String EXTRA_IS_POSTER = "EXTRA_IS_POSTER";
    public static final String EXTRA_IS_MOVIE = "EXTRA_IS_MOVIE";
    public static final String EXTRA_MOVIE_IMAGE_TRANSITION_NAME = "EXTRA_MOVIE_IMAGE_TRANSITION_NAME";
    /**
     * Number of detail screens launched and not yet finished, kept for the life of the process.
     */
    private static int MEDIA_ACTIVITY_COUNT = 0;

    public static void startActivity(Activity activity, Movie movie) {
        MediaDetailActivity.startActivity(activity, movie, false);
    }

    public static void startActivity(Activity activity, Movie movie, boolean isPoster) {
        MEDIA_ACTIVITY_COUNT++;
        Intent starter = new Intent(activity, MediaDetailActivity.class);
        starter.putExtra(EXTRA_MOVIE_ITEM, movie);
        starter.putExtra(EXTRA_IS_POSTER, isPoster);
        // Derived from the movie, so the screen knows whether it is a movie or a series without
        // reading the model.
        starter.putExtra(EXTRA_IS_MOVIE, !movie.isSeries());
        activity.startActivity(starter);
        // The limit is 2 when ConfigHelper.isBeforeApi24() is true, else 3. Example on a newer
        // device: three detail screens are open and a fourth is launched from the third, so the
        // count becomes 4 > 3. The third screen finishes, and its onDestroy brings the count back
        // to 3. Launches from other activities are counted but never finish the caller.
        if (MEDIA_ACTIVITY_COUNT > (ConfigHelper.isBeforeApi24() ? 2 : 3) && activity instanceof MediaDetailActivity) {
            activity.finish();
        }
    }


    public MediaDetailActivity() {
        super(R.id.fragment_container);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic);
        mNoInternet = findViewById(R.id.offline_message);


        replaceFragment(MediaDetailsFragment.newInstance());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only a finishing screen leaves the stack: one destroyed to be recreated (a rotation)
        // stays counted. The floor keeps the count from going negative when more screens are
        // destroyed than were counted.
        if (isFinishing() && MEDIA_ACTIVITY_COUNT > 0) {
            MEDIA_ACTIVITY_COUNT--;
        }

    }

}
