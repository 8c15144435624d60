/*
 * Shows a splash screen that opens MainActivity only once two things have finished: a 1.5 second
 * timer and a data load that restores favorites from the database and then retrieves the profile.
 * The timer and the profile step each set their own flag and call goToNextScreen, which navigates
 * only when both flags are true. When onResume finds no network, the activity shows a no-internet
 * animation and waits for internetChanged to start the load once a connection returns while the
 * screen is in the foreground. load picks one of five splash animations at random and starts at
 * most once per activity instance.
 */
package com.dorlevio.unfilmpourcesoir.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ViewAnimator;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.SimpleColorFilter;
import com.airbnb.lottie.model.KeyPath;
import com.github.jorgecastillo.FillableLoader;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.manager.FavoriteManager;
import com.dorlevio.unfilmpourcesoir.manager.ProfileManager;
import com.dorlevio.unfilmpourcesoir.manager.PushManager;
import com.dorlevio.unfilmpourcesoir.manager.TrackManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Random;

public class SplashActivity extends BaseActivity {
    private static final int RC_SIGN_IN = 0;
    /**
     * Delay in milliseconds before runnable marks the timer as done, so the splash stays up at
     * least this long even when the data is ready sooner.
     */
    private static final int SPLASH_DURATION = 1500; // 1.5sec

    /**
     * Child indexes in switcher; index 1, used directly in load, holds the FillableLoader.
     */
    private static final int VIEW_LOADING = 0;
    private static final int VIEW_NO_INTERNET = 2;

    /**
     * Posted by load after SPLASH_DURATION; it marks the timer done and tries to navigate, which
     * succeeds only if the data is already loaded.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            isSplashFinished = true;
            goToNextScreen();
        }
    };
    private FillableLoader fillableLoader;
    ViewAnimator switcher;
    LottieAnimationView lottieView;
    private Handler mHandler;
    /**
     * Set when onResume finds no network and cleared by load; internetChanged starts a load only
     * while it is true.
     */
    boolean mustCheckInternet;

    /**
     * Set by loadProfile whether retrieval succeeds or fails.
     */
    boolean isDataLoaded;
    /**
     * Both flags are checked in goToNextScreen, so the order in which the timer and the data
     * finish does not matter.
     */
    boolean isSplashFinished;
    /**
     * Blocks internetChanged from starting the load while the activity is paused.
     */
    boolean isOnPause;

    /**
     * Passes 0 as the container id. The layout is set by setContentView in onCreate.
     */
    public SplashActivity() {
        super(0);
    }

    public SplashActivity(int containerId) {
        super(containerId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Reports an app open each time the activity is created.
        TrackManager.getInstance().sendAppOpen();

        fillableLoader = findViewById(R.id.fillableLoader);
        switcher = findViewById(R.id.switcher);
        lottieView = findViewById(R.id.lottieView);
        // Hands the launching intent to PushManager, so any push data it carries is handled.
        PushManager.getInstance().handlePush(getIntent());

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared before the network check, so a connection that returns after the user comes back
        // can start the load.
        isOnPause = false;

        // Runs on every resume, but load returns at once if it has already started.
        if (isNetworkAvailable()) {
            load();
        } else {
            LottieAnimationView lottieAnimationView = findViewById(R.id.no_internet_anim);
            // The "**" key path matches every layer, so the whole no-internet animation is tinted
            // with the accent color.
            lottieAnimationView.addValueCallback(
                    new KeyPath("**"),
                    LottieProperty.COLOR_FILTER,
                    frameInfo -> new SimpleColorFilter(getResources().getColor(R.color.colorAccent)));
            switcher.setDisplayedChild(VIEW_NO_INTERNET);

            mustCheckInternet = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnPause = true;
    }

    @Override
    protected void internetChanged(boolean isConnected) {
        if (isConnected && mustCheckInternet && !isOnPause) {
            // load changes views and creates a Handler on the calling thread's looper, so it is
            // posted to the UI thread.
            runOnUiThread(this::load);
        }
    }

    private void load() {
        // Loads once: a later network (another Wi-Fi or mobile) coming up, or a return to the
        // screen, starts nothing again. mHandler is only set below, by the first load.
        if (mHandler != null) {
            return;
        }
        mustCheckInternet = false;
        Random r = new Random();
        // nextInt(5) returns 0 to 4 with equal chance; 4 shows the FillableLoader and 0 to 3 each
        // pick one Lottie asset below.
        int random = r.nextInt(5);
        if (random == 4) {
            switcher.setDisplayedChild(1);

            fillableLoader.setSvgPath("M 229.00,172.00\n           C 229.00,172.00 221.55,147.00 221.55,147.00\n             215.09,131.05 205.38,117.86 193.00,106.04\n             158.51,73.11 101.66,66.87 60.00,89.31\n             35.84,102.32 17.89,122.60 7.60,148.00\n             3.28,158.69 0.02,172.46 0.00,184.00\n             -0.02,194.21 -0.46,202.85 1.46,213.00\n             4.96,231.58 13.87,250.72 26.29,265.00\n             26.29,265.00 39.00,278.00 39.00,278.00\n             32.27,280.15 26.93,285.11 22.00,290.00\n             8.62,303.30 0.03,320.93 0.00,340.00\n             0.00,340.00 0.00,504.00 0.00,504.00\n             0.09,511.53 2.10,519.01 4.81,526.00\n             15.71,554.13 43.73,573.95 74.00,574.00\n             74.00,574.00 385.00,574.00 385.00,574.00\n             423.47,573.94 458.94,541.00 459.00,502.00\n             459.00,502.00 459.00,498.00 459.00,498.00\n             459.00,498.00 490.00,519.00 490.00,519.00\n             490.00,519.00 546.00,556.33 546.00,556.33\n             550.77,559.51 569.05,572.36 573.00,573.41\n             575.88,574.32 580.10,573.98 583.00,573.41\n             586.63,572.50 590.80,570.81 594.00,568.91\n             611.10,558.75 612.00,545.63 612.00,528.00\n             612.00,528.00 612.00,507.00 612.00,507.00\n             612.00,507.00 612.00,305.00 612.00,305.00\n             611.97,288.50 602.16,273.92 586.00,269.04\n             582.64,268.03 576.34,266.68 573.00,267.71\n             570.11,268.61 562.90,273.73 560.00,275.67\n             560.00,275.67 537.00,291.00 537.00,291.00\n             537.00,291.00 459.00,343.00 459.00,343.00\n             459.00,317.87 450.44,303.44 433.00,286.00\n             444.18,281.72 457.05,268.91 464.95,260.00\n             485.87,236.41 497.86,204.53 498.00,173.00\n             498.07,155.57 493.96,133.86 486.69,118.00\n             479.05,101.32 469.50,86.67 456.00,74.09\n             414.50,35.43 352.57,26.80 302.00,52.25\n             281.38,62.62 263.40,78.59 250.86,98.00\n             236.38,120.42 229.00,145.32 229.00,172.00 Z\n           M 353.00,77.29\n           C 409.46,72.01 456.58,113.28 458.96,170.00\n             459.33,178.80 456.66,193.53 453.97,202.00\n             450.70,212.32 444.49,223.60 437.69,232.00\n             429.53,242.08 419.45,250.27 408.00,256.36\n             389.28,266.31 376.52,267.24 356.00,267.00\n             345.96,266.88 335.17,263.78 326.00,259.85\n             277.02,238.87 255.65,183.88 275.45,135.00\n             288.96,101.64 318.44,82.56 353.00,77.29 Z\n           M 110.00,115.28\n           C 118.61,114.48 128.72,116.14 137.00,118.59\n             146.27,121.33 153.30,125.05 161.00,130.90\n             204.56,164.03 199.24,230.54 152.00,257.57\n             137.87,265.66 125.88,267.18 110.00,267.00\n             102.02,266.90 92.29,264.35 85.00,261.14\n             44.80,243.42 27.51,197.68 46.32,158.00\n             54.97,139.76 71.76,125.15 91.00,119.03\n             99.08,116.46 102.03,116.44 110.00,115.28 Z\n           M 231.00,192.00\n           C 231.82,209.70 243.19,234.71 253.43,249.00\n             253.43,249.00 268.00,267.00 268.00,267.00\n             268.00,267.00 202.00,267.00 202.00,267.00\n             204.30,262.63 205.96,260.91 208.65,257.00\n             215.46,247.09 219.71,239.40 223.66,228.00\n             225.66,222.22 227.86,214.03 228.72,208.00\n             229.29,203.96 229.72,195.21 231.00,192.00 Z");
            // The stroke takes 1000 ms and the fill 1500 ms, 2.5 s in all, so this animation can
            // still be running when the 1.5 s timer fires and navigation happens.
            fillableLoader.setStrokeDrawingDuration(1000);
            fillableLoader.setFillDuration(1500);
            fillableLoader.postDelayed(() -> fillableLoader.start(), 100);
        } else {
            switcher.setDisplayedChild(VIEW_LOADING);
            // Each asset gets its own scale; default is never reached because random is 0 to 3 in
            // this branch.
            switch (random) {
                case 3:
                    lottieView.setAnimation("splash/planet.json");
                    lottieView.setScale(1.0f);
                    break;
                case 2:
                    lottieView.setAnimation("splash/rocket.json");
                    lottieView.setScale(0.3f);
                    break;
                case 1:
                    lottieView.setAnimation("splash/deadpool.json");
                    lottieView.setScale(1.0f);
                    break;
                case 0:
                    lottieView.setAnimation("splash/movie_loading-red.json");
                    lottieView.setScale(1.5f);
                    break;
                default:
                    break;
            }
            lottieView.playAnimation();
        }

        // Besides running the timer, a non-null mHandler marks that the load has started and is
        // what stops the next load call. The timer and the data load start together, so the splash
        // lasts max(1.5 s, data time).
        mHandler = new Handler();
        mHandler.postDelayed(runnable, SPLASH_DURATION);

        // Favorites are restored on an io thread and the result arrives on the main thread;
        // success and error both go on to loadProfile, so a restore failure does not block the
        // profile step.
        FavoriteManager.getInstance().restoreFromDb()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> loadProfile(), throwable -> loadProfile());
    }

    /**
     * Second data step; both outcomes set isDataLoaded, so a profile error still lets the splash
     * move on once the timer has fired.
     */
    private void loadProfile() {
        ProfileManager.getInstance().retrieveProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    isDataLoaded = true;
                    goToNextScreen();
                }, throwable -> {
                    isDataLoaded = true;
                    goToNextScreen();
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // With the timer removed and isSplashFinished cleared, even when the timer already fired,
        // a data callback that arrives later cannot open MainActivity.
        if (runnable != null && mHandler != null) {
            mHandler.removeCallbacks(runnable);
        }
        isSplashFinished = false;
    }

    /**
     * Called by the timer and by the profile callback, and only the later of the two finds both
     * flags set. finish() takes the splash out of the back stack, so Back from MainActivity does
     * not return here.
     */
    private synchronized void goToNextScreen() {
        if (isSplashFinished && isDataLoaded) {
            MainActivity.startActivity(SplashActivity.this);
            finish();
        }
    }

}
